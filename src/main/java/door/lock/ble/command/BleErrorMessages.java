/*
 * Maps failure codes to user-facing message text in two ways. The nested enum pairs fixed
 * connection and transport codes with their messages, and getErrorMessage turns a lock status
 * value into text. LockCmdTask reads e_1001 and e_1002 from the enum when its watchdog reports a
 * timeout.
 */
package door.lock.ble.command;

public class BleErrorMessages {

       /**
        * Each constant's number appears both in its name and in its code field. The fields are
        * public and have setters, so changing one changes what every later reader of that constant
        * sees for the rest of the process.
        */
       public enum BleErrorCode {
            e_1001(1001, "蓝牙连接超时"),
            e_1002(1002, "蓝牙执行指令超时"),
            e_1003(1003, "蓝牙连接失败"),
            e_300(300, "发送数据失败"),
            e_301(301, "蓝牙连接断开"),
            e_302(302, "蓝牙没有打开"),
            e_303(303, "蓝牙没有权限"),
            e_304(304, "参数错误"),
            e_305(305, "系统异常，无法连接服务器"),
            ;

            public int code;
            public String message;

        BleErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }



    /**
     * Values 0x01 through 0x12 each map to their own text, and 0x01 is the success text. Any other
     * value, including zero and negatives, falls to the default undefined-error text, so this
     * never returns null.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 0x01:
                return "执行成功！";
            case 0x02:
                return "指令执行失败";
            case 0x03:
                return "指令数据包Crc错误";
            case 0x04:
                return "数据包解析错误";
            case 0x05:
                return "门锁未激活";
            case 0x06:
                return "校验指令 ID 失败";
            case 0x07:
                return "指令已经过期";
            case 0x08:
                return "密码的存储空间已满";
            case 0x09:
                return "密码不存在";
            case 0x0A:
                return "密码设置存在风险，请更换密码重试。";
            case 0x0B:
                return "指纹不存在";
            case 0x0C:
                return "指纹已存在（重复指纹）";
            case 0x0D:
                return "指纹的存储空间已满";
            case 0x0E:
                return "NFC 卡片不存在";
            case 0x0F:
                return "NFC 卡片的存储空间已满";
            case 0x10:
                return "NFC  卡片已存在（重复卡片）";
            case 0x11:
                return "上电超过5分钟";
            case 0x12:
                return "离线指令数据包错误";
            default:
                return "未定义的错误";
        }
    }
}
