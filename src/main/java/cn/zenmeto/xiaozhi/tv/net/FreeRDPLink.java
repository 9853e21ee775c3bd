package cn.zenmeto.xiaozhi.tv.net;

import android.text.TextUtils;

import cn.zenmeto.xiaozhi.tv.model.DesktopInfo;
import cn.zenmeto.xiaozhi.tv.model.User;

import com.freerdp.freerdpcore.utils.Log;

public class FreeRDPLink {

	private void openRdpClient(DesktopInfo desktop) {
		StringBuilder sbd = new StringBuilder();
		sbd.append("freerdp://").append(desktop.getUsername()).append("@")
			.append(desktop.getIp()).append(":").append(desktop.getPort()).append("/connect")
			.append("?rfx=&p=").append(desktop.getPassword())
			.append("&clipboard=%2b&themes=-&microphone=&audio-mode=0&sound=&size=fitWidth");
		// Only a non-empty domain adds the sec=rdp and d= parameters.
		if (!TextUtils.isEmpty(desktop.getDomain())) {
			sbd.append("&sec=rdp&d=").append(desktop.getDomain());
		}
		// 日志中隐藏密码
		Log.d(FreeRDPLink.class.getName(), sbd.toString().replace("p=" + desktop.getPassword(), "p=******"));
	}
	
	/**
	 * Reads each field with no null check, so a null argument throws NullPointerException.
	 */
	public static void openRdpClient(User desktop) {
		StringBuilder sbd = new StringBuilder();
		sbd.append("freerdp://").append(desktop.getUsername()).append("@")
			.append(desktop.getAddress()).append(":").append(desktop.getPort()).append("/connect")
			.append("?rfx=&p=").append(desktop.getPassword())
			.append("&clipboard=%2b&themes=-&microphone=&audio-mode=0&sound=&size=fitWidth");
		if (!TextUtils.isEmpty(desktop.getDomain())) {
			sbd.append("&sec=rdp&d=").append(desktop.getDomain());
		}
		// 日志中隐藏密码
		Log.d(FreeRDPLink.class.getName(), sbd.toString().replace("p=" + desktop.getPassword(), "p=******"));
	}

}
