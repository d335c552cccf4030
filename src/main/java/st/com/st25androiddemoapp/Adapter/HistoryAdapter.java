/*
 * Feeds an AdapterView with FlowRecord rows, each showing its time and flow in the historylayout
 * item view. The list is created empty in the constructor and only its contents change afterwards.
 * addAll replaces the whole contents, add appends a record not already present, and clear empties
 * the list. Each of these then tells the view to redraw.
 */
package st.com.st25androiddemoapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import st.com.st25androiddemoapp.MessageBean.FlowRecord;
import st.com.st25androiddemoapp.R;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FlowRecord> list;

    public HistoryAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        if(list == null) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryAdapter.DeviceViewHolder holder;
        // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.historylayout, null);
            holder = new HistoryAdapter.DeviceViewHolder();

            holder.Record_time = convertView.findViewById(R.id.Record_Time);
            holder.Record_flow = convertView.findViewById(R.id.Record_Flow);
            convertView.setTag(holder);

        } else {
            holder = (HistoryAdapter.DeviceViewHolder) convertView.getTag();
        }
        //文件信息
        holder.Record_time.setText(list.get(position).Time);
        holder.Record_flow.setText(String.valueOf(list.get(position).Flow));

        return convertView;
    }

    public void addAll(List<FlowRecord> List) {
        if (list != null) {
            list.clear();
            list.addAll(List);
            notifyDataSetChanged();
        }
    }
    public void add(FlowRecord flowRecord) {
        if (list == null) {
            return;
        }
        // contains relies on FlowRecord's equals. A duplicate is skipped, but the view is still
        // told to redraw.
        if (list.contains(flowRecord)) {
            //如果包含了就不再添加了
        } else {
            list.add(flowRecord);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (list != null)
            list.clear();
        notifyDataSetChanged();
    }

    class DeviceViewHolder {
        TextView Record_time;
        TextView Record_flow;
    }
}
