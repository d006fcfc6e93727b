/*
 * Declares access to primary and secondary location history lists by depth, and adding fixes.
 */
package fenronor.pd.service;

import android.location.Location;

import java.util.List;

public interface LocationHistoryManager {
	
	public List<Location> getLocationsHistory(int depth) ;
	
	public List<Location> getSecondaryLocationsHistory(int depth) ;
	
	public void addLocations(List<Location> history);

}
