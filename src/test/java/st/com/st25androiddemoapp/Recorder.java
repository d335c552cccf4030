/*
 * Implements TagResultCallback by turning each callback into one line of text: the event kind
 * first, then its numbers and any data as hex. This lets tests compare what a tag operation
 * reported against plain strings, either through last or through the events list.
 */
package st.com.st25androiddemoapp;

import com.st.st25sdk.TagHelper;

import java.util.ArrayList;
import java.util.List;

import st.com.st25androiddemoapp.Listener.TagResultCallback;
import st.com.st25androiddemoapp.tools.TypeConversion;

/** Records each tag callback as a line of text. */
public class Recorder implements TagResultCallback {
    /**
     * add and last lock on the recorder, so a callback on another thread and a call to last cannot
     * interleave.
     */
    public final List<String> events = new ArrayList<>();

    private synchronized void add(String event) {
        events.add(event);
    }

    public synchronized String last() {
        // Returns null when no event has been recorded yet.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Override
    public void OnSuccess(int action, int area, int passwordNumber, byte[] data) {
        // The data array of a success is not recorded, only the action, area and password number.
        add("success " + action + " " + area + " " + passwordNumber);
    }

    @Override
    public void OnError(int code) {
        add("error " + code);
    }

    @Override
    public void OnRead(boolean ok, int address, byte[] data) {
        // The ok flag is not part of read and write lines; only the address and the data appear.
        add("read " + address + " " + TypeConversion.bytes2HexString(data));
    }

    @Override
    public void OnWrite(boolean ok, int address, byte[] data) {
        add("write " + address + " " + TypeConversion.bytes2HexString(data));
    }

    @Override
    public void OnLock(TagHelper.ReadWriteProtection protection, int area, byte[] data) {
        add("lock " + area + " " + protection);
    }

    @Override
    public void OnAllocation(byte end1, byte end2, byte end3) {
        add("allocation " + end1 + " " + end2 + " " + end3);
    }

    @Override
    public void OnMessageSend(boolean ok) {
        add("sent " + ok);
    }

    @Override
    public void OnMessageRead(boolean ok, byte[] data) {
        add("message " + TypeConversion.bytes2HexString(data));
    }
}
