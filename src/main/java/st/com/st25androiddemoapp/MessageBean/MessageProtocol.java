/*
 * Builds outgoing protocol frames as uppercase hex strings and decodes incoming hex frames into a
 * BoardDecodeResult. Package and DevicePackage fill a content buffer by message type, then hand it
 * to OrganizeFrame or OrganizeFrame_Device. Those prepend FB FB 01, the type byte, a two-byte CRC
 * slot and a two-byte content length, then fill the CRC in over the whole frame. Decode reads the
 * same layout back by fixed positions and recomputes that CRC with its slot zeroed. The chunk list
 * given to the constructor is shared state that type 21 frames slice by packet serial.
 */
package st.com.st25androiddemoapp.MessageBean;

import java.util.ArrayList;

import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.tools.CRC16;
import st.com.st25androiddemoapp.tools.TypeConversion;

/**
 * 
 *类名称：MessageProtocol<br>
 *类描述：消息包组包，消息包解析<br>
 *
 */
public class MessageProtocol {

	/**
	 * One byte array per chunk; Package looks a chunk up by its packet serial, so index n must
	 * hold chunk n.
	 */
	private ArrayList<byte[]> list;
	/**
	 * Total payload byte count; Package stops copying once serial*PackageLen+i reaches it, which
	 * shortens the last chunk, and Check treats 0 or less as no data.
	 */
	private int TotalByte = 0;
	/**
	 * Bytes per chunk; also sizes the per-call byte buffer that the chunk CRC is computed over.
	 */
	private int PackageLen = 0;
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show up in frames
	 * built afterwards.
	 */
	public MessageProtocol(ArrayList<byte[]> list, int Len, int TotalLen) {
		this.list = list;
		PackageLen = Len;
		TotalByte = TotalLen;
	}
	
	//数据有效性判断
	public boolean Check()
	{
		// True only when a positive byte total was passed to the constructor.
		if (TotalByte > 0 ) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * 组帧方法<br>
	 * @param typeID
	 * @param code
	 * @param packeseri
	 * @return
	 */
	public String Package(int typeID, int code, int packeseri) {
		String ContentCmd = "";
		char[] ContentBuf;
		ContentBuf = new char[256];
		byte ContentByte[];
		ContentByte = new byte[PackageLen];
		int k = 0, z = 0;
		try {
			switch (typeID) {

			// Content is the reply code, serial high and low, two length bytes filled in later,
			// the chunk bytes, then a CRC-16 of the chunk bytes alone.
			case 21:
				ContentBuf[k++] = (char) code;
				ContentBuf[k++] = (char) ((packeseri >> 8) & 0xFF);
				ContentBuf[k++] = (char) (packeseri & 0xFF);
				ContentBuf[k++] = (char) 0;
				ContentBuf[k++] = (char) 0;
				//应答码为0x81时不附带分片数据，直接组帧
				if (code == 0x81) {
					MyLog.d("信息包", "Package:应答数据出错");
					ContentCmd = OrganizeFrame(typeID, k, ContentBuf);
					return ContentCmd;
				}
				// With TotalByte 40 and PackageLen 16, serial 2 starts at byte 32, so the loop
				// breaks at i = 8 and only 8 bytes are copied.
				for(int i = 0; i < PackageLen; i++) {
					if (packeseri * PackageLen + i >= TotalByte) {
						MyLog.d("信息包", "最大字节数超出");
						break;
					}
					ContentBuf[k++] = (char) list.get(packeseri)[i];
					ContentByte[z++] = list.get(packeseri)[i];					
				}
				MyLog.d("分片信息", TypeConversion.bytes2HexString(list.get(packeseri)));
				//数据长度
				ContentBuf[3] = (char) (((k-3) >> 8) & 0xFF);
				ContentBuf[4] = (char) ((k-3) & 0xFF);
				//数据的CRC校验码
				int CRCData = CRC16.getCRC(ContentByte, z);
				ContentBuf[k++] = (char) ((CRCData >> 8) & 0xFF);
				ContentBuf[k++] = (char) (CRCData & 0xFF);
				
				ContentCmd = OrganizeFrame(typeID, k, ContentBuf);
				return ContentCmd;
				
			// Types 22 and 24 carry just the one-byte code; type 23 below sends empty content with
			// length 0.
			case 22:  
				ContentBuf[k++] = (char) code;
				ContentCmd = OrganizeFrame(typeID, k, ContentBuf);
				return ContentCmd;
							
			case 23:
				ContentCmd = OrganizeFrame(typeID, k, ContentBuf);
				return ContentCmd;
			case 24:
				ContentBuf[k++] = (char) code;
				ContentCmd = OrganizeFrame(typeID, k, ContentBuf);
				return ContentCmd;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ContentCmd;
	}
	
	//设备固定返回信息包
	public String DevicePackage(int typeID, int code, int packeseri) {
		String ContentCmd = "";
		char[] ContentBuf;
		ContentBuf = new char[256];
		byte ContentByte[];
		ContentByte = new byte[PackageLen];
		int k = 0;
		try {
			switch (typeID) {

			// Eight 0x31 bytes followed by the 16-bit packet serial, with no code, length or CRC
			// inside the content.
			case 21:
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) 0x31;
				ContentBuf[k++] = (char) ((packeseri >> 8) & 0xFF);
				ContentBuf[k++] = (char) (packeseri & 0xFF);
				ContentCmd = OrganizeFrame_Device(typeID, k, ContentBuf);
				return ContentCmd;
				
			// These three types share one layout: a single code byte framed by OrganizeFrame.
			case 22:
			case 23:
			case 24:
				ContentBuf[k++] = (char) code;
				ContentCmd = OrganizeFrame(typeID, k, ContentBuf);
				return ContentCmd;				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ContentCmd;
	}
	
	
	/**
	 * 协议报文解析方法<br>
	 * @param ReStr 需要解析的数据
	 * @return
	 */
	public BoardDecodeResult Decode(String ReStr) {
		int[] Data;
		
		MyLog.d("解析", ReStr);
		
		// Spaces are stripped so spaced and unspaced hex dumps decode alike; TypeConversion then
		// turns the text into the int array read by position below.
		ReStr = ReStr.replace(" ", "");
		Data = TypeConversion.GetInString2int(ReStr);
		
		BoardDecodeResult DecodeResult = new BoardDecodeResult();
		int ParagramLength = 0;
		DecodeResult.DecodeData = new int[Data.length];

		int k = 0;
		
		try{
			//判断帧头
			DecodeResult.Header = Data[k++];
			// Both header bytes must be 251 (0xFB).
			if (DecodeResult.Header != 251) {
				DecodeResult.ErrMsg = "帧头错误";
				return DecodeResult;
			}
			// Shifting the first 0xFB up a byte and adding the second gives 0xFBFB only when the
			// second byte is also 0xFB.
			DecodeResult.Header *= 256;
			DecodeResult.Header += Data[k++];
			if (DecodeResult.Header != 0xfbfb) {
				DecodeResult.ErrMsg = "帧头错误";
				return DecodeResult;
			}
			//消息类型
			DecodeResult.MessageType = Data[k++];
			//数据标志
			DecodeResult.DataFlag = Data[k++];
			//校验码
			DecodeResult.CheckSum = Data[k++]*256;
			DecodeResult.CheckSum+=Data[k++];
			//数据长度
			DecodeResult.DataLength = Data[k++]*256;
			DecodeResult.DataLength += Data[k++];
			MyLog.d("解析长度", k);
			MyLog.d("解析", DecodeResult.DataFlag);
			// Body fields are read at fixed offsets chosen by DataFlag, the byte at position 3; a
			// flag without a case here reads no body.
			switch(DecodeResult.DataFlag) {
			case 19:
				DecodeResult.Reply = Data[k++];
				// Each byte becomes two decimal digits, so bytes 1, 2, 3 give the version text
				// "010203"; the next four bytes go to Result_02 and Result_03 as two-digit hex.
				DecodeResult.Result_01 = String.format("%02d", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%02d", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%02d", Data[k++]);
				MyLog.d("解析", "版本号：" + DecodeResult.Result_01);
				DecodeResult.Result_02 = DecodeResult.Result_02 + String.format("%02X", Data[k++]);
				DecodeResult.Result_02 = DecodeResult.Result_02 + String.format("%02X", Data[k++]);
				DecodeResult.Result_03 = String.format("%02X", Data[k++]);
				DecodeResult.Result_03 = DecodeResult.Result_03 + String.format("%02X", Data[k++]);
				break;
			case 20: //RESPONSE
			case 25: //RESPONSE
				DecodeResult.Reply = Data[k++];
				break;
			case 21:
				// Eight bytes are taken as characters, then a big-endian 16-bit serial is stored
				// in Result_03 as decimal, e.g. 0x01 0x02 gives "258".
				DecodeResult.Result_01 = String.format("%c", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01+ String.format("%c", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%c", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%c", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%c", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%c", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%c", Data[k++]);
				DecodeResult.Result_01 = DecodeResult.Result_01 + String.format("%c", Data[k++]);
				ParagramLength = 256*Data[k++];
				ParagramLength += Data[k++];
				DecodeResult.Result_03 = DecodeResult.Result_03 + String.format("%d", ParagramLength);
				MyLog.d("版本号", DecodeResult.Result_01);
				MyLog.d("序号", DecodeResult.Result_03);
				break;
			case 22:
			case 23:
			case 24:
				MyLog.d("解析长度", k);
				// One byte as two hex digits, e.g. 10 gives "0A".
				DecodeResult.Result_01 = String.format("%02X", Data[k++]);
				break;
			default:
				break;
			}
			
			DecodeResult.DecodeData = Data;
			//计算CRC校验码
			DecodeResult.DecodeData[4] = 0;
			DecodeResult.DecodeData[5] = 0;
			int CalCRCData = CRC16.getCRC(DecodeResult.DecodeData);
			MyLog.d("校验码", "计算校验码：" + CalCRCData + "获取校验码：" + DecodeResult.CheckSum);
			if(DecodeResult.CheckSum!= CalCRCData)
			{
				DecodeResult.ErrMsg = "校验码出错";
				return DecodeResult;
			}
			return DecodeResult;			
		}catch(Exception e) {
			e.printStackTrace();
			DecodeResult.ErrMsg = "解析出错";
			return DecodeResult;
		}
	}
	
	/**
	 * 消息组包<br>
	 * @param MessageID
	 * @param Length
	 * @param data
	 * @return
	 */
	public String OrganizeFrame(int MessageID, int Length, char[] data ) {
		char[] SendBuf;
		SendBuf = new char[1024];
		StringBuilder SendBufStr = new StringBuilder();
		int k = 0, i = 0;
		int addr = 0;
		//帧头信息
		SendBuf[k++] = (char) 0xFB;
		SendBuf[k++] = (char) 0xFB;
		SendBuf[k++] = (char) 0x01;
		//消息ID
		SendBuf[k++] = (char) (MessageID&0xff);
		//校验码
		SendBuf[k++] = 0;
		SendBuf[k++] = 0;
		//数据长度
		SendBuf[k++] = (char) ((Length >> 8) & 0xFF);
		SendBuf[k++] = (char) (Length & 0xFF);
		//数据内容
		while (i < Length) {
			SendBuf[k++] = data[i++];
		}
		// The CRC covers header, length and content, k bytes in all; e.g. a type 22 frame with one
		// code byte has k = 9.
		int crc = CRC16.getCRC(SendBuf, k);
		SendBuf[4] = (char) ((crc >> 8) & 0xFF);
		SendBuf[5] = (char) (crc  & 0xFF);	
		while (addr < k) {
			// Masking to 0xFF keeps each char to one byte, so each byte becomes exactly two
			// uppercase hex digits.
			SendBufStr.append(String.format("%02X", SendBuf[addr++]&0xFF));
		}
		MyLog.d("组帧完成", SendBufStr.toString());
		return SendBufStr.toString();
		
	}
	
	
	/**
	 * 消息组包<br>
	 * @param MessageID
	 * @param Length
	 * @param data
	 * @return
	 */
	public String OrganizeFrame_Device(int MessageID, int Length, char[] data ) {
		// Same layout and CRC steps as OrganizeFrame; DevicePackage uses it for its type 21
		// content.
		char[] SendBuf;
		SendBuf = new char[1024];
		StringBuilder SendBufStr = new StringBuilder();
		int k = 0, i = 0;
		int addr = 0;
		//帧头信息
		SendBuf[k++] = (char) 0xFB;
		SendBuf[k++] = (char) 0xFB;
		SendBuf[k++] = (char) 0x01;
		//消息ID
		SendBuf[k++] = (char) (MessageID&0xff);
		//校验码
		SendBuf[k++] = 0;
		SendBuf[k++] = 0;
		//数据长度
		SendBuf[k++] = (char) ((Length >> 8) & 0xFF);
		SendBuf[k++] = (char) (Length & 0xFF);
		//数据内容
		while (i < Length) {
			SendBuf[k++] = data[i++];
		}
		int crc = CRC16.getCRC(SendBuf, k);
		SendBuf[4] = (char) ((crc >> 8) & 0xFF);
		SendBuf[5] = (char) (crc  & 0xFF);	
		while (addr < k) {
			SendBufStr.append(String.format("%02X", SendBuf[addr++]&0xFF));
		}
		MyLog.d("组帧完成", SendBufStr.toString());
		return SendBufStr.toString();
		
	}
	


}
