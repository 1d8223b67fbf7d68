package com.gprinter.command;

/**
 * Stand-in for the Gprinter SDK's result codes, used with the printer stand-in
 * com.gprinter.service.GpPrintService: its calls return an ERROR_CODE ordinal.
 */
public class GpCom {

	public enum ERROR_CODE {
		SUCCESS, FAILED, INVALID_DEVICE_PARAMETERS, DEVICE_ALREADY_OPEN, PORT_IS_NOT_OPEN
	}

	public static String getErrorText(ERROR_CODE code) {
		switch (code) {
		case SUCCESS:
			return "成功";
		case INVALID_DEVICE_PARAMETERS:
			return "打印机参数错误";
		case DEVICE_ALREADY_OPEN:
			return "打印机端口已打开";
		case PORT_IS_NOT_OPEN:
			return "打印机端口未打开";
		default:
			return "打印失败";
		}
	}
}
