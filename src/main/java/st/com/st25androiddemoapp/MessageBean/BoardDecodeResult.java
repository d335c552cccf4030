package st.com.st25androiddemoapp.MessageBean;

public class BoardDecodeResult {

	public int[] DecodeData; //返回的解析数据
	public int Header = 0; //帧头
	public int MessageType = 0; //消息类型
	public int DataLength = 0; //数据长度
	public int DataFlag = 0; //数据标识符
	public String Result_01 = ""; //数据标识符为：CHAR和VERSION时用以存放版本信息以及RFU
	public String Result_02 = ""; //数据标识符为：CHAR和VERSION时用以存放版本信息以及RFU
	public String Result_03 = "";	//数据标识符为：CHAR和VERSION时用以存放版本信息以及RFU
	public int CheckSum = 0; //校验码
	public int Reply = 0; //应答码
	/**
	 * Stays empty on success.
	 */
	public String ErrMsg = ""; //解析错误记录
	
}
