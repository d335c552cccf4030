/*
 * Holds UserPermission, the five roles a successful login can assign.
 */
package st.com.st25androiddemoapp.Enum;

public class MyEnum {
    public enum UserPermission{GUEST,Installer,User,OPERATOR,Admin}
}
