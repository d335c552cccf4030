/*
 * Holds app-wide static state: the signed-in name and password and the permission level, which
 * starts as User until a login sets it.
 */
package st.com.st25androiddemoapp.Configuration;

import st.com.st25androiddemoapp.Enum.MyEnum;

public class Info {
    public static MyEnum.UserPermission Permission = MyEnum.UserPermission.User;

    public static String Login_Name;
    public static String Login_Password;

    //定义是否过期，默认为永久使用
    public static boolean Expire = false;
    //是否输入密码
    public static boolean CheckPassword = false;

}
