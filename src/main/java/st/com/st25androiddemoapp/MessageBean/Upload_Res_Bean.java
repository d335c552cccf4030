package st.com.st25androiddemoapp.MessageBean;

/**
 * 类名称：Upload_Res_Bean
 *
 */
public class Upload_Res_Bean {
	
}
