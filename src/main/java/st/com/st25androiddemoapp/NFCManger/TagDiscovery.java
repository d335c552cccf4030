package st.com.st25androiddemoapp.NFCManger;

import android.nfc.Tag;
import android.os.AsyncTask;

import com.st.st25sdk.NFCTag;
import com.st.st25sdk.RFReaderInterface;
import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.android.AndroidReaderInterface;
import com.st.st25sdk.type5.st25dv.ST25DVTag;
import com.st.st25sdk.type5.st25dv.ST25TV64KTag;

/**
 * Identifies the tag that Android discovered, off the UI thread, and hands the SDK's tag object
 * to the listener on the UI thread: null with the error when the tag does not answer, and null
 * for a product this app does not handle.
 */
public class TagDiscovery extends AsyncTask<Tag, Void, NFCTag> {

    public interface onTagDiscoveryCompletedListener {
        void onTagDiscoveryCompleted(NFCTag nfcTag, TagHelper.ProductID productID, STException exception);
    }

    private final onTagDiscoveryCompletedListener mListener;
    private TagHelper.ProductID mProductID = TagHelper.ProductID.PRODUCT_UNKNOWN;
    private STException mException;

    public TagDiscovery(onTagDiscoveryCompletedListener listener) {
        mListener = listener;
    }

    @Override
    protected NFCTag doInBackground(Tag... tags) {
        RFReaderInterface reader = AndroidReaderInterface.newInstance(tags[0]);
        byte[] uid = tags[0].getId();
        try {
            mProductID = TagHelper.identifyTypeVProduct(reader, uid);
            switch (mProductID) {
                case PRODUCT_ST_ST25DV64K_I:
                    return new ST25DVTag(reader, uid);
                case PRODUCT_ST_ST25TV64K:
                    return new ST25TV64KTag(reader, uid);
                default:
                    return null;
            }
        } catch (STException e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(NFCTag nfcTag) {
        mListener.onTagDiscoveryCompleted(nfcTag, mProductID, mException);
    }
}
