package fenronor.pd.service;

/**
 * Statistics kept for each parking place.
 */
public class ParkingDB {

	public static class ParkingPlaceData {
		public float PatkingLat;
		public float PatkingLong;
		public long CurrentParkingStartTime;
		public int CurrentParkingStartHour;
		public int TotalParkingsAtThisSpot;
		public int[] DayOfParkingAtThisSpot = new int[7];
		public int[] LengthOfParkingAtThisSpot = new int[10];
		public int[] HourOfParkingAtThisSpot = new int[24];
	}
}
