/*
 * Stand-in for the platform's agency.message.perm.PermStaticFinals: the codes that the middle
 * layer's permission checks return, and their texts.
 */
package agency.message.perm;

public class PermStaticFinals {
    public static final int SUCCESS = 0;
    public static final int USER_NOT_EXIST = 1;
    public static final int PASSWORD_ERROR = 2;
    public static final int NO_FUNC_PERM = 3;
    public static final int NO_INTERFACE_PERM = 4;

    public static String getCodeString(int code) {
        switch (code) {
        case SUCCESS:
            return "成功";
        case USER_NOT_EXIST:
            return "用户不存在!";
        case PASSWORD_ERROR:
            return "密码错误!";
        case NO_FUNC_PERM:
            return "用户没有该功能的权限!";
        case NO_INTERFACE_PERM:
            return "用户没有该界面的权限!";
        default:
            return "访问中间层失败,错误代码: " + code;
        }
    }
}
