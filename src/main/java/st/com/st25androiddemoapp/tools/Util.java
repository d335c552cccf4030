package st.com.st25androiddemoapp.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import st.com.st25androiddemoapp.Activity.LogcatHelper;

public class Util {

    /** Left-pads text with '0' to length characters; longer text stays as it is. */
    public static String RepairPara(String text, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    /**
     * Shares the newest file of the log folder through a chooser. Returns false when there is
     * none.
     */
    public boolean share_error_file(Context context) {
        File[] files = new File(LogcatHelper.getInstance(context).getPathLogcat()).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        if (newest == null) {
            return false;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", newest);
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, newest.getName()));
        return true;
    }
}
