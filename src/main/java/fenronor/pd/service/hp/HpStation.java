package fenronor.pd.service.hp;

/**
 * A wifi station seen in a scan: its name and signal strength in dBm.
 */
public class HpStation {
	private final String name;
	private final int strength;

	public HpStation(String name, int strength) {
		this.name = name;
		this.strength = strength;
	}

	public String getName() {
		return name;
	}

	public int getStrength() {
		return strength;
	}
}
