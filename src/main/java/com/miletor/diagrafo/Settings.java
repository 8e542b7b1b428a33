/*
 * Stores drawing settings in the app's default SharedPreferences: whether the grid is shown, grid
 * type and size, snap to grid, whether the guide is enabled, and the guide step. Grid type and
 * size are stored as numeric strings, and the static and instance converters translate them to and
 * from the enums in both directions. init writes every default the first time it runs. Each setter
 * commits its change synchronously.
 */
package com.miletor.diagrafo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
	private SharedPreferences settings;
	
	private static final String FIRST_RUN = "firstRun";
	private static final String SHOW_GRID = "show_grid";
	private static final String GRID_TYPE = "grid_type";
	private static final String GRID_SIZE = "grid_size";
	private static final String SNAP_TO_GRID = "snap_to_grid";
	private static final String GUIDE_ENABLED = "guide_enabled";
	private static final String GUIDE_STEP = "guide";
	
	public enum GridType {
		Lines,
		Dots
	}
	
	/**
	 * These codes are what gets persisted, and getGridType(String) reverses them.
	 */
	public static String getGridType(GridType gridType)
	{
		switch (gridType) {
		case Dots:
			return "2";
		case Lines:
			return "3";
		default:
			throw new RuntimeException("Unknown grid type");
		}
	}
	
	/**
	 * A code other than "2" or "3" throws. A null argument throws NullPointerException from
	 * equals.
	 */
	public static GridType getGridType(String gridType)
	{
		if (gridType.equals("2"))
			return GridType.Dots;
		else if (gridType.equals("3"))
			return GridType.Lines;
		else
			throw new RuntimeException("Unknown grid type");
	}
	
	public enum GridSize {
		Thin,
		Normal,
		Tick
	}
	
	public static String getGridSize(GridSize gridSize)
	{
		switch (gridSize) {
		case Thin:
			return "2";
		case Normal:
			return "3";
		case Tick:
			return "4";
		default:
			throw new RuntimeException("Unknown grid size");
		}
	}
	
	/**
	 * Instance counterpart to the static encoder. Any stored code other than "2", "3" or "4"
	 * throws.
	 */
	public GridSize getGridSize(String gridSize)
	{
		if (gridSize.equals("2"))
			return GridSize.Thin;
		else if (gridSize.equals("3"))
			return GridSize.Normal;
		else if (gridSize.equals("4"))
			return GridSize.Tick;
		else
			throw new RuntimeException("Unknown grid size");
	}
	
	// Constructors
	
	public Settings(final Context context)
	{
		// Using the application context means every instance reads and writes the same app-wide
		// preferences file.
		settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
	
	// Methods
	
	public boolean init()
	{
		// The key defaults to true when it is absent, so a fresh install counts as a first run.
		boolean firstRun = settings.getBoolean(FIRST_RUN,true);
		if (firstRun){
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean(FIRST_RUN, false);
			edit.putString(GRID_TYPE, Settings.getGridType(GridType.Lines));
			edit.putString(GRID_SIZE, Settings.getGridSize(GridSize.Normal));
			edit.putBoolean(SHOW_GRID, false);
			edit.putBoolean(SNAP_TO_GRID, false);
			// These two keys are written as literal strings with no constant, so anyone reading
			// them must spell them exactly the same way.
			edit.putBoolean("autozoom", false);
			edit.putBoolean("automove", false);
			edit.putBoolean(GUIDE_ENABLED, true);
			edit.putInt(GUIDE_STEP, Guide.STEP_NONE);
			// commit writes synchronously, so a later init call reads firstRun as false and
			// returns false.
			edit.commit();
			return true;
		} else
			return false;
	}
	
	public boolean isGridShown()
	{
		return settings.getBoolean(SHOW_GRID, false);
	}
	
	public void showGrid(boolean show)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(SHOW_GRID, show);
		edit.commit();
	}
	
	public boolean isSnappedToGrid()
	{
		return settings.getBoolean(SNAP_TO_GRID, false);
	}
	
	public void snapToGrid(boolean snap)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(SNAP_TO_GRID, snap);
		edit.commit();
	}
	
	public GridSize getGridSize()
	{
		// The fallback only applies when the key is missing. A stored value that isn't a known
		// code still throws during decoding.
		String gridSize = settings.getString(GRID_SIZE, Settings.getGridSize(Settings.GridSize.Normal));
		return getGridSize(gridSize);
	}
	
	public void setGridSize(GridSize gridSize)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(GRID_SIZE, Settings.getGridSize(gridSize));
		edit.commit();
	}
	
	public GridType getGridType()
	{
		String gridType = settings.getString(GRID_TYPE, Settings.getGridType(Settings.GridType.Lines));
		return getGridType(gridType);
	}
	
	public void setGridType(GridType gridType)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(GRID_TYPE, Settings.getGridType(gridType));
		edit.commit();
	}
	
	public boolean isGuideEnabled()
	{
		// This default of true matches the value init writes on first run.
		return settings.getBoolean(GUIDE_ENABLED, true);
	}
	
	public void enableGuide(boolean enabled)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(GUIDE_ENABLED, enabled);
		edit.commit();
	}
	
	public int getGuideStep()
	{
		return settings.getInt(GUIDE_STEP, Guide.STEP_NONE);
	}
	
	public void setGuideStep(int step)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(GUIDE_STEP, step);
		edit.commit();
	}
}
