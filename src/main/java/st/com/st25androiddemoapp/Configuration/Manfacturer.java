/*
 * Defines a fixed name and password pair for each of five roles. LoginActivity upper-cases the
 * typed values and compares them with these fields to pick the permission level.
 */
package st.com.st25androiddemoapp.Configuration;

public class Manfacturer {


    //消费者
    public static String GUEST_Account_Name = "CONSUMER";
    public static String GUEST_Account_Password = "000000";
    //安装员
    public static String INSTALLER_Account_Name = "INSTALLER";
    public static String INSTALLER_Account_Password = "ELECTR";
    //制造商
    public static String User_Account_Name = "MANUFACTURER";
    public static String User_Account_Password = "WASSER";
    //操作员
    public static String OPERATOR_Account_Name = "OPERATOR";
    public static String OPERATOR_Account_Password = "FXLT";
    //管理员
    public static String Admin_Account_Name = "ADMIN";
    public static String Admin_Account_Password = "YQJZ";

}
