/*
 * Holds the single daemon thread that runs PullResult.connectAppcc, plus the static fields the
 * websocket handler writes and other code reads. Set uuid before starting the thread, because run
 * reads it then.
 */
package cn.zenmeto.xiaozhi.tv.net;

import cn.zenmeto.xiaozhi.tv.model.User;

import java.util.ArrayList;
import java.util.List;

public final class WSThread extends Thread {

	public volatile static String uuid;

	public static User user;
	public static WebSocketResult webSocketResult;
	public static boolean isScan = false;
	public static boolean isLogin = false;
	public static List<User> userList = new ArrayList<User>();
	
	private volatile static WSThread wsThread;
	
	private WSThread() {
		super();// 私有的构造器，禁止从系统外部直接創建
	}
	private WSThread(String threadName) {
		super(threadName);// 私有的构造器，禁止从系统外部直接創建
	}
	/**
	 * Uses double-checked creation on the volatile reference. A new thread is made only while that
	 * reference is null, at first use or after interrupt clears it.
	 */
	public static WSThread getInstance() {
		// 双重检查
		if(null == wsThread) {
			synchronized(WSThread.class) {
				if(null == wsThread) {
					wsThread = new WSThread("websocket-link-appc");// 创建一个線程
					wsThread.setDaemon(true);
				}
			}
		}
		return wsThread;
	}
	
    /**
     * 清除用户和单例引用后中断线程
     */
    public void interrupt() {
		user = null;
		wsThread = null;
        super.interrupt();
    }
    public void run() {
        PullResult.connectAppcc(uuid);
    }
}
