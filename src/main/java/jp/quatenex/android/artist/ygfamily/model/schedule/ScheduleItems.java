/*
 * Schedule entry extending MixItems with a start value, a place and a whole-day flag; its date
 * formatting uses the start value in place of the created value.
 */
package jp.quatenex.android.artist.ygfamily.model.schedule;

import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;

public class ScheduleItems extends MixItems {

	private static final long serialVersionUID = -3438210553049776150L;

	private String startSchedule;
	private String place;
	private boolean wholeDaySchedule;

	public String getStartSchedule() {
		return startSchedule;
	}

	public String getPlace() {
		return place;
	}

	public boolean isWholeDaySchedule() {
		return wholeDaySchedule;
	}

	/**
	 * A null start value formats as the epoch, as in the inherited two-argument getDate.
	 */
	@Override
	public String getDate(String dateFormat) {
		return super.getDate(getStartSchedule(), dateFormat);
	}
}
