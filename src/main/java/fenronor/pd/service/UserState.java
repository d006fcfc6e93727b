package fenronor.pd.service;

/**
 * The user's state at one moment, stored by DatabaseHandler as its text.
 */
public class UserState {

	private final String states;
	private long clientTime;

	public UserState(String states) {
		this.states = states;
	}

	public void setClientTime(long clientTime) {
		this.clientTime = clientTime;
	}

	public long getClientTime() {
		return clientTime;
	}

	@Override
	public String toString() {
		return states;
	}
}
