/*
 * Describes a query date range in one of two forms: absolute start and optional end time strings,
 * or start and end counts of a time unit. Every public constructor passes its values to the
 * private one, which sets all five fields. The form not chosen is left null or zero, and
 * time-based ranges carry DATE_UNIT_UNSET as their unit.
 */
package com.dratetro.omm;

public class MMClientDateRange
{
	public static final int DATE_UNIT_UNSET = -1;
	public static final int DATE_UNIT_HOUR = 0;
	public static final int DATE_UNIT_DAY = 1;
	public static final int DATE_UNIT_WEEK = 2;
	public static final int DATE_UNIT_MONTH = 3;
	public static final int DATE_UNIT_YEAR = 4;
	
	public static final int DATE_UNIT_COUNT_BIG_BANG = -99999;
	
	public static final String DATE_UNIT_CREATION_ONLY = "DATE_UNIT_CREATION_ONLY";
	public static final String DATE_UNIT_MODIFICATION_ONLY = "DATE_UNIT_MODIFICATION_ONLY";

	private String iStartTime;
	private String iEndTime;
	private int iStartUnitCount;
	private int iEndUnitCount;
	private int iUnits;
	
	public MMClientDateRange( String startTime )
	{
		this( startTime, null, 0, 0, DATE_UNIT_UNSET );
	}

	public MMClientDateRange( String startTime, String endTime )
	{
		this( startTime, endTime, 0, 0, DATE_UNIT_UNSET );
	}
	
	public MMClientDateRange( int startUnitCount, int units )
	{
		// The end count defaults to 0 when only a start count is given.
		this( null, null, startUnitCount, 0, units );
	}
	
	public MMClientDateRange( int startUnitCount, int endUnitCount, int units )
	{
		this( null, null, startUnitCount, endUnitCount, units );
	}
	
	private MMClientDateRange( String startTime, String endTime, int startUnitCount, int endUnitCount, int units )
	{
		iStartTime = startTime;
		iEndTime = endTime;
		iStartUnitCount = startUnitCount;
		iEndUnitCount = endUnitCount;
		iUnits = units;
	}
}
