package fenronor.pd.service;

/**
 * One kind of log line that NotificationLogManager is allowed to write.
 */
public class ServiceLoggingSettings {

	public enum LogType { GENERAL, Internal, NOTIFICATIONS, SERVER_MESSAGES, ALGORITHM_STATE_CHANGE, WIFI_STATE_CHANGE, HALF, ACCELEROMETER }

	private final LogType logType;

	public ServiceLoggingSettings(LogType logType) {
		this.logType = logType;
	}

	public LogType getLogType() {
		return logType;
	}
}
