/*
 * Logs a message at a level picked by name, either through log4j, by an HTTP POST on a new
 * background thread, or both. The target URL, project name and station come from the "log4j"
 * resource bundle loaded in the constructor.
 */
package cn.jalrovel;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class CMTS_LOG {
	private Logger logger;
	// properties客户端属性对象
	ResourceBundle rb;

	public CMTS_LOG(String className) {
		logger = Logger.getLogger(className);
		rb = ResourceBundle.getBundle("log4j", Locale.getDefault());
	}

	/**
	 * 
	 * @param infoLevel
	 *            info，warn，debug，fatal
	 * @param info
	 *            信息内容
	 * @param isSaveLocal
	 *            是否存本地
	 * @param isHttpSave
	 *            是否传服务器
	 */
	public void log(final String infoLevel, final String info, final Boolean isSaveLocal, Boolean isHttpSave) {
		try {
			// Both flags are unboxed here, so a null flag throws NullPointerException, which the
			// outer catch prints.
			if (isSaveLocal) {
				// The level must name a public Logger method taking one Object; "info" resolves to
				// info(Object), while an unknown name throws and only reaches printStackTrace.
				Method method = logger.getClass().getMethod(infoLevel, Object.class);
				method.invoke(logger, info);
			}
			if (isHttpSave) {
				(new Thread() {
					@Override
					public void run() {
						try {
							// The true flag makes the manager close each connection after use.
							HttpClient hc = new HttpClient(new SimpleHttpConnectionManager(true));
							PostMethod post = new PostMethod(rb.getString("CMTS_HTTPLOG_URL"));
							post.addParameter("project", rb.getString("CMTS_HTTPLOG_PROJECTNAME"));
							post.addParameter("method", "");// 方法名，先空着
							post.addParameter("station", rb.getString("CMTS_HTTPLOG_IP"));// 客户端的地址
							post.addParameter("type", infoLevel);
							post.addParameter("log", info);
							post.addParameter("verify", "");// 验证token
							try {
								hc.executeMethod(post);
							} finally {
								// Releasing in finally frees the connection even when the POST
								// throws.
								post.releaseConnection();
							}
						} catch (Exception e) {
							logger.error("日志远程保存异常:" + e.getMessage());
							// 如果没存本地，为了怕丧失日志记录，存到本地日志里
							if (!isSaveLocal) {
								logger.error("转为本地存储" + info);
							}
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		CMTS_LOG cmtslog = new CMTS_LOG("CMTS_LOG");
		cmtslog.log("info", "1111111", false, true);
	}
}
