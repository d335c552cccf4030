/*
 * Pairs a time string with an integer flow value, defaulting empty and 0.
 */
package st.com.st25androiddemoapp.MessageBean;

/**
 * 类名称：FlowRecord<br>
 */
public class FlowRecord {

	public String Time = "";
	public int Flow = 0;
	
}
