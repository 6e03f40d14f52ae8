package CyvaRix;

public class ToggleState {
	private boolean mapNumcToVarchar;

	private boolean mapRawToVarchar;

	/**
	 * By default NUMC fields map to VARCHAR and RAW fields do not.
	 */
	public ToggleState() {
		mapNumcToVarchar = true;
		mapRawToVarchar = false;
	}

	/**
	 * @return whether NUMC fields map to VARCHAR
	 */
	public boolean isMapNumcToVarchar() {
		return mapNumcToVarchar;
	}

	public void setMapNumcToVarchar(boolean mapNumcToVarchar) {
		this.mapNumcToVarchar = mapNumcToVarchar;
	}

	/**
	 * @return whether RAW fields map to VARCHAR
	 */
	public boolean isMapRawToVarchar() {
		return mapRawToVarchar;
	}

	public void setMapRawToVarchar(boolean mapRawToVarchar) {
		this.mapRawToVarchar = mapRawToVarchar;
	}
}
