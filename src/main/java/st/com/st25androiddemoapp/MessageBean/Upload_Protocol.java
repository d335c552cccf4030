/*
 * Keeps private upload state (package count, check code, permission flag, data list) beside
 * private helpers; Judge_Upload returns false, PackAge an empty string and Parser a new
 * Upload_Res_Bean.
 */
package st.com.st25androiddemoapp.MessageBean;

import java.util.ArrayList;

/**
 * 类名称：Upload_Protocol
 *
 */
public class Upload_Protocol {

	private int Total_PackAge_Num = 0;
	private int Total_Check_Code = 0;
	private boolean Allow_Upload = false;
	private ArrayList<String> DataList = null;
	
	private void Read_File() {
		
	}
	
	private void Check_File() {
		
	}
	
	private boolean Judge_Upload() {
		
		return false;
	}
	
	private String PackAge(int mark, String content) {

		return "";
	}
	
	private Upload_Res_Bean Parser(String ReStr) {
		
		return new Upload_Res_Bean();
	}
}
