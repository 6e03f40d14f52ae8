package CyvaRix;

public class ToggleState {
	private boolean enabled;

	private boolean active;

	public ToggleState() {
		enabled = true;
		active = false;
	}

	/**
	 * @return the enabled flag
	 */
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the active flag
	 */
	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
