package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Gprinter SDK's printer service interface (AIDL style), for
 * the printer stand-in com.gprinter.service.GpPrintService. Return codes are
 * ordinals of com.gprinter.command.GpCom.ERROR_CODE unless said otherwise.
 */
public interface GpService extends IInterface {

	/** 打开端口；返回 ERROR_CODE 序号 */
	int openPort(int printerId, int portType, String address, int port) throws RemoteException;

	/** 连接状态：GpPrintService.STATE_NONE 或 STATE_CONNECTED */
	int getPrinterConnectStatus(int printerId) throws RemoteException;

	/** 打印机状态位：0 正常，1 脱机 */
	int queryPrinterStatus(int printerId, int timeout) throws RemoteException;

	/** 发送 Base64 编码的 ESC/POS 数据；返回 ERROR_CODE 序号 */
	int sendEscCommand(int printerId, String b64) throws RemoteException;

	/** 本进程内的服务端 */
	abstract class Stub extends Binder implements GpService {

		private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static GpService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof GpService ? (GpService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
