/*
 * Keeps the plot settings shared across the program in static fields: value-axis limit options for
 * sample size, temperature and water vapour, the data date range, which statistics and data
 * categories to show, and per-group and per-subgroup line colours, thicknesses and styles. Every
 * NarcsGlobals instance reads and writes the same fields, so a setter called through one instance
 * is seen through all the others. The first construction fills the defaults through
 * initializeVariables, and later constructions leave any changed values alone. setLineStyle turns
 * a style number and a thickness into a stroke on a Graphics2D.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;

/*
** NarcsGlobals is used to store information that needs to be accessed by many
**  different objects.  Most of the methods are set and get functions for each
**  of the static variables, and there is almost no real difference between
**  declaring NarcsGlobals object, and just declaring a new object when it is
**  needed.
*/
public class NarcsGlobals
{
	/**
	 * Set by the first constructor call, so initializeVariables runs once per class load and later
	 * instances do not reset values changed through setters.
	 */
	private static boolean variables_initialized = false;

	//////////////////////////////////////////////////////////////////////////
	// The following section defines all of the static variables for NARCS. //
	//////////////////////////////////////////////////////////////////////////
	private static int sample_size_min_max_option;
	private static int temp_min_max_option;
	private static int wvap_min_max_option;
	private static float sample_size_default_min;
	private static float temp_default_min;
	private static float wvap_default_min;
	private static float sample_size_default_max;
	private static float temp_default_max;
	private static float wvap_default_max;
	private static float sample_size_manual_min;
	private static float temp_manual_min;
	private static float wvap_manual_min;
	private static float sample_size_manual_max;
	private static float temp_manual_max;
	private static float wvap_manual_max;
	private static boolean sample_size_ignore_extremes;
	private static boolean temp_ignore_extremes;
	private static boolean wvap_ignore_extremes;

	/**
	 * These dates are held as longs and start at -32768, the same number NarcsDataProfile treats
	 * as a missing value.
	 */
	private static long earliest_data_date;
	private static long latest_data_date;
	private static long current_start_date;
	private static long current_end_date;

	/**
	 * Assigned only through setDates; null until then.
	 */
	private static int dates[];
	private static boolean show_data_points;
	private static int time_window_option;
	private static boolean show_bias;
	private static boolean show_std_dev;
	private static boolean show_rms;
	private static boolean show_sample_size;
	private static boolean show_passed_and_failed_qc;
	private static boolean show_passed_qc;
	private static boolean show_failed_qc;
	private static boolean show_sea;
	private static boolean show_nonsea;
	private static boolean show_sea_and_nonsea;
	private static boolean show_clear;
	private static boolean show_cloudy;
	private static boolean show_clear_and_cloudy;

	/**
	 * One flag per data group and per subgroup; both stay null until setShowDataGroups or
	 * setShowSubGroups is called, so readers must handle null.
	 */
	private static boolean[] show_datagroup;
	private static boolean[] show_subgroup;

	private static String image_directory;

	/**
	 * Group tables are indexed by group number 0..49; the thickness and style tables add a second
	 * index 0..26, which the getters call data_type.
	 */
	private static Color[] default_group_colors;
	private static Color[] group_colors;
	private static int[][] default_group_thicknesses;
	private static int[][] group_thicknesses;
	private static int[][] default_group_styles;
	private static int[][] group_styles;

	/**
	 * Subgroup tables have 45 rows, with row k belonging to group k+5, and a third index 0..3 for
	 * the subgroup data type.
	 */
	private static Color[] default_subgroup_colors;
	private static Color[] subgroup_colors;
	private static int[][][] default_subgroup_line_thicknesses;
	private static int[][][] default_subgroup_line_styles;
	private static int[][][] subgroup_line_thicknesses;
	private static int[][][] subgroup_line_styles;

	public NarcsGlobals()
	{
	   if (!variables_initialized)
	   {
	      initializeVariables();
	   }
	}

	private void initializeVariables()
	{
	   variables_initialized = true;

	   // Sample size starts with option 1 and a manual range of 1 to 1000.
	   sample_size_min_max_option = 1;
	   sample_size_manual_min = (float) 1.0;
	   sample_size_manual_max = (float) 1000.0;
	   sample_size_ignore_extremes = false;

	   // Temperature and water vapour start with option 0 and manual ranges equal to their
	   // defaults: -1.5 to 5.0 and -100 to 150.
	   temp_min_max_option = 0;
	   temp_default_min = (float) -1.5;
	   temp_default_max = (float) 5.0;
	   temp_manual_min = (float) -1.5;
	   temp_manual_max = (float) 5.0;
	   temp_ignore_extremes = false;


	   wvap_min_max_option = 0;
	   wvap_default_min = (float) -100.0;
	   wvap_default_max = (float) 150.0;
	   wvap_manual_min = (float) -100.0;
	   wvap_manual_max = (float) 150.0;
	   wvap_ignore_extremes = false;

	   earliest_data_date = -32768;
	   latest_data_date = -32768;
	   current_start_date = -32768;
	   current_end_date = -32768;

	   // Of each three-way choice (QC, sea, cloud), only the combined flag starts true; each
	   // setter changes only its own flag, so keeping the three consistent falls to the caller.
	   show_data_points = false;
	   time_window_option = 0;
	   show_bias = true;
	   show_std_dev = true;
	   show_rms = false;
	   show_sample_size = false;
	   show_passed_and_failed_qc = true;
	   show_passed_qc = false;
	   show_failed_qc = false;
	   show_sea_and_nonsea = true;
	   show_sea = false;
	   show_nonsea = false;
	   show_clear_and_cloudy = true;
	   show_clear = false;
	   show_cloudy = false;

	   show_datagroup = null;
	   show_subgroup = null;

	   image_directory = null;

	   // Indexes 0..4 hold black and greys, 5..28 hold distinct colours, and 29..49 are set to
	   // black by the loop below.
	   default_group_colors = new Color[50];
	   default_group_colors[0] = Color.black;
	   default_group_colors[1] = new Color(200, 200, 200);
	   default_group_colors[2] = new Color(150, 150, 150);
	   default_group_colors[3] = new Color(50, 50, 50);
	   default_group_colors[4] = new Color(100, 100, 100);
	   default_group_colors[5]  = new Color(255,   0,   0);
	   default_group_colors[6]  = new Color(  0,   0, 255);
	   default_group_colors[7]  = new Color(  0, 150,   0);
	   default_group_colors[8]  = new Color(217,   0, 217);
	   default_group_colors[9]  = new Color(255, 120,   0);
	   default_group_colors[10] = new Color(  0, 217, 217);
	   default_group_colors[11] = new Color(128,   0,   0);
	   default_group_colors[12] = new Color(  0,   0, 128);
	   default_group_colors[13] = new Color(  0, 217,   0);
	   default_group_colors[14] = new Color(128,   0, 128);
	   default_group_colors[15] = new Color(128,  60,   0);
	   default_group_colors[16] = new Color(  0, 128, 128);
	   default_group_colors[17] = new Color(255, 128, 128);
	   default_group_colors[18] = new Color(128, 128, 255);
	   default_group_colors[19] = new Color( 75, 150,  75);
	   default_group_colors[20] = new Color(217, 108, 217);
	   default_group_colors[21] = new Color(255, 187, 128);
	   default_group_colors[22] = new Color(108, 217, 217);
	   default_group_colors[23] = new Color(128,  64,  64);
	   default_group_colors[24] = new Color( 64,  64, 128);
	   default_group_colors[25] = new Color(128, 255, 128);
	   default_group_colors[26] = new Color(128,  96, 128);
	   default_group_colors[27] = new Color(128,  96,  64);
	   default_group_colors[28] = new Color( 64, 128, 128);

	   for (int i=29; i<50; i++)
	   {
	      default_group_colors[i] = Color.black;
	   }

	   // group_colors is a separate array holding the same Color objects, so replacing an entry in
	   // it leaves default_group_colors unchanged.
	   group_colors = new Color[50];
	   for (int i=0; i<default_group_colors.length; i++)
	   {
	      group_colors[i] = default_group_colors[i];
	   }

	   // All group thicknesses and styles start at 0; BasicStroke draws width 0 as the thinnest
	   // line the device can show, and style 0 falls to the solid default case in setLineStyle.
	   default_group_thicknesses = new int[50][27];
	   group_thicknesses = new int[50][27];
	   default_group_styles = new int[50][27];
	   group_styles = new int[50][27];

	   for (int group=0; group<50; group++)
	   {
	      for (int data=0; data<27; data++)
	      {
	         default_group_thicknesses[group][data] = 0;
	         group_thicknesses[group][data] = 0;
	         default_group_styles[group][data] = 0;
		 group_styles[group][data] = 0;
	      }
	   }

	   // Subgroup rows mirror groups 5..49: row group-5 copies that group's colour, so subgroup 0
	   // gets the red of group 5.
	   default_subgroup_colors = new Color[45];
	   subgroup_colors = new Color[45];

	   default_subgroup_line_thicknesses = new int[45][27][4];
	   subgroup_line_thicknesses = new int[45][27][4];
	   default_subgroup_line_styles = new int[45][27][4];
	   subgroup_line_styles = new int[45][27][4];

	   for (int group=5; group<50; group++)
	   {
	      default_subgroup_colors[group-5] = default_group_colors[group];
	      subgroup_colors[group-5] = default_group_colors[group];
	      for (int data=0; data<27; data++)
	      {
	         for (int data_type=0; data_type<4; data_type++)
	         {
	            default_subgroup_line_thicknesses[group-5][data][data_type] = 0;
	            subgroup_line_thicknesses[group-5][data][data_type] = 0;
	            // The style equals the subgroup data type, so types 0..3 draw solid, 3/2 dashed,
	            // 6/3 dashed and dash-dot lines in setLineStyle.
	            default_subgroup_line_styles[group-5][data][data_type] = data_type;
	            subgroup_line_styles[group-5][data][data_type] = data_type;
	         }
	      }
	   }
	}

	//////////////////////////////////////////////////////////////////////////////////
	// The following code defines set and get functions for these                  //
	//  static variables.                                                           //
	//////////////////////////////////////////////////////////////////////////////////
	public void setDefaultGroupColors(Color[] default_group_colors)
	{
	   // Assigns the caller's array to the shared static field by reference, so every instance
	   // sees it and later edits by the caller show through.
	   this.default_group_colors = default_group_colors;
	}

	public Color[] getDefaultGroupColors()
	{
	   return default_group_colors;
	}

	/**
	 * Replacing this array also changes the bound used by getGroupLineThickness and
	 * getGroupLineStyle, which test the group number against group_colors.length.
	 */
	public void setGroupColors(Color[] group_colors)
	{
	   this.group_colors = group_colors;
	}

	public Color[] getGroupColors()
	{
	   return group_colors;
	}

	/**
	 * Numbers outside the array, e.g. -1 or 60, return black instead of throwing.
	 */
	public Color getGroupColor(int group_num)
	{
	   Color group_color = Color.black;

	   if (group_num >= 0 && group_num < group_colors.length)
	   {
	      group_color = group_colors[group_num];
	   }

	   return group_color;
	}

	/**
	 * Replaces the whole table; the getters index it by group and by a data_type clamped to 0..26,
	 * so a replacement needs at least 27 columns per row.
	 */
	public void setDefaultGroupLineThicknesses(int[][] default_group_thicknesses)
	{
	   this.default_group_thicknesses = default_group_thicknesses;
	}

	public int[][] getDefaultGroupLineThicknesses()
	{
	   return default_group_thicknesses;
	}

	/**
	 * The new table must have at least as many rows as group_colors, because getGroupLineThickness
	 * checks the group number against that array, not this one.
	 */
	public void setGroupLineThicknesses(int[][] group_thicknesses)
	{
	   this.group_thicknesses  = group_thicknesses;
	}

	public int[][] getGroupLineThicknesses()
	{
	   return group_thicknesses;
	}

	/**
	 * A data_type outside 0..26 is read as 0; a group number outside group_colors (50 entries
	 * after initialization) returns thickness 0. E.g. (3, 99) reads group_thicknesses[3][0].
	 */
	public int getGroupLineThickness(int group_num, int data_type)
	{
	   int group_line_thickness = 0;

	   if (data_type < 0 || data_type >= 27)
	   {
	      data_type = 0;
	   }

	   if (group_num >= 0 && group_num < group_colors.length)
	   {
	      group_line_thickness = group_thicknesses[group_num][data_type];
	   }

	   return group_line_thickness;
	}

	public void setDefaultGroupLineStyles(int[][] default_group_styles)
	{
	   this.default_group_styles = default_group_styles;
	}

	public int[][] getDefaultGroupLineStyles()
	{
	   return default_group_styles;
	}

	public void setGroupLineStyles(int[][] group_styles)
	{
	   this.group_styles  = group_styles;
	}

	public int[][] getGroupLineStyles()
	{
	   return group_styles;
	}

	/**
	 * Uses the same clamping as getGroupLineThickness: an invalid data_type reads column 0, and an
	 * invalid group returns style 0, the solid line.
	 */
	public int getGroupLineStyle(int group_num, int data_type)
	{
	   int group_line_style = 0;

	   if (data_type < 0 || data_type >= 27)
	   {
	      data_type = 0;
	   }

	   if (group_num >= 0 && group_num < group_colors.length)
	   {
	      group_line_style = group_styles[group_num][data_type];
	   }

	   return group_line_style;
	}

	public void setDefaultSubgroupColors(Color[] default_subgroup_colors)
	{
	   this.default_subgroup_colors = default_subgroup_colors;
	}

	public Color[] getDefaultSubgroupColors()
	{
	   return default_subgroup_colors;
	}

	public void setSubgroupColors(Color[] subgroup_colors)
	{
	   this.subgroup_colors = subgroup_colors;
	}

	public Color[] getSubgroupColors()
	{
	   return subgroup_colors;
	}

	/**
	 * Returns black for numbers outside 0..44 after initialization; subgroup k's colour starts as
	 * group k+5's colour.
	 */
	public Color getSubgroupColor(int subgroup_num)
	{
	   Color subgroup_color = Color.black;

	   if (subgroup_num >=0 && subgroup_num < subgroup_colors.length)
	   {
	      subgroup_color = subgroup_colors[subgroup_num];
	   }

	   return subgroup_color;
	}

	public void setDefaultSubgroupLineThicknesses(int[][][] 
					default_subgroup_line_thicknesses)
	{
	   this.default_subgroup_line_thicknesses =
		   default_subgroup_line_thicknesses;
	}

	public int[][][] getDefaultSubgroupLineThicknesses()
	{
	   return default_subgroup_line_thicknesses;
	}

	/**
	 * A replacement needs 27 columns and 4 sub-entries per row, since the getter clamps only to
	 * those bounds.
	 */
	public void setSubgroupLineThicknesses(int[][][] subgroup_line_thicknesses)
	{
	   this.subgroup_line_thicknesses = subgroup_line_thicknesses;
	}

	public int[][][] getSubgroupLineThicknesses()
	{
	   return subgroup_line_thicknesses;
	}

	/**
	 * Both inner indexes fall back to 0 when out of range, and only the subgroup number decides
	 * whether the table is read at all; e.g. (2, 40, 7) reads [2][0][0].
	 */
	public int getSubgroupLineThickness(int subgroup_num, int data_type, 
			int subgroup_data_type)
	{
	   int subgroup_line_thickness = 0;

	   if (data_type < 0 || data_type >= 27)
	   {
	      data_type = 0;
	   }

	   if (subgroup_data_type < 0 || subgroup_data_type >= 4)
	   {
	      subgroup_data_type = 0;
	   }

	   if (subgroup_num >= 0 && subgroup_num < subgroup_line_thicknesses.length)
	   {
	      subgroup_line_thickness = subgroup_line_thicknesses[subgroup_num]
			      							[data_type][subgroup_data_type];
	   }

	   return subgroup_line_thickness;
	}

	public void setDefaultSubgroupLineStyles(int[][][] default_subgroup_line_styles)
	{
	   this.default_subgroup_line_styles = default_subgroup_line_styles;
	}

	public int[][][] getDefaultSubgroupLineStyles()
	{
	   return default_subgroup_line_styles;
	}

	public void setSubgroupLineStyles(int[][][] subgroup_line_styles)
	{
	   this.subgroup_line_styles = subgroup_line_styles;
	}

	public int[][][] getSubgroupLineStyles()
	{
	   return subgroup_line_styles;
	}

	/**
	 * With the initial tables, (0, 30, 2) clamps data_type to 0 and returns 2, the 6/3 dash.
	 */
	public int getSubgroupLineStyle(int subgroup_num, int data_type,
			int subgroup_data_type)
	{
	   int subgroup_line_style = 0;

	   if (data_type < 0 || data_type >= 27)
	   {
	      data_type = 0;
	   }

	   if (subgroup_data_type < 0 || subgroup_data_type >= 4)
	   {
	      subgroup_data_type = 0;
	   }

	   if (subgroup_num >= 0 && subgroup_num < subgroup_line_styles.length)
	   {
	      subgroup_line_style = subgroup_line_styles[subgroup_num][data_type][subgroup_data_type];
	   }

	   return subgroup_line_style;
	}

	public void setSampleSizeMinMaxOption(int min_max_option)
	{
	   sample_size_min_max_option = min_max_option;
	}

	public int getSampleSizeMinMaxOption()
	{
	   return sample_size_min_max_option;
	}

	public void setSampleSizeManualMin(float manual_min)
	{
	   sample_size_manual_min = manual_min;
	}

	/**
	 * Truncates toward zero on return, so a stored 1.9 reads as 1 and -0.5 as 0; the setter still
	 * keeps the fraction.
	 */
	public int getSampleSizeManualMin()
	{
	   return (int) sample_size_manual_min;
	}

	public void setSampleSizeManualMax(float manual_max)
	{
	   sample_size_manual_max = manual_max;
	}

	/**
	 * Also truncated to int, e.g. 999.7 reads as 999.
	 */
	public int getSampleSizeManualMax()
	{
	   return (int) sample_size_manual_max;
	}

	public void setSampleSizeIgnoreExtremes(boolean ignore_extremes)
	{
	   sample_size_ignore_extremes = ignore_extremes;
	}

	public boolean getSampleSizeIgnoreExtremes()
	{
	   return sample_size_ignore_extremes;
	}

	public void setTempMinMaxOption(int min_max_option)
	{
	   temp_min_max_option = min_max_option;
	}

	public int getTempMinMaxOption()
	{
	   return temp_min_max_option;
	}

	public void setTempManualMin(float manual_min)
	{
	   temp_manual_min = manual_min;
	}

	public float getTempManualMin()
	{
	   return temp_manual_min;
	}

	public void setTempManualMax(float manual_max)
	{
	   temp_manual_max = manual_max;
	}

	public float getTempManualMax()
	{
	   return temp_manual_max;
	}

	/**
	 * The temperature defaults have no setter; they keep the values assigned in
	 * initializeVariables.
	 */
	public float getTempDefaultMin()
	{
	   return temp_default_min;
	}

	public float getTempDefaultMax()
	{
	   return temp_default_max;
	}

	public void setTempIgnoreExtremes(boolean ignore_extremes)
	{
	   temp_ignore_extremes = ignore_extremes;
	}

	public boolean getTempIgnoreExtremes()
	{
	   return temp_ignore_extremes;
	}

	public void setWvapMinMaxOption(int min_max_option)
	{
	   wvap_min_max_option = min_max_option;
	}

	public int getWvapMinMaxOption()
	{
	   return wvap_min_max_option;
	}

	public void setWvapManualMin(float manual_min)
	{
	   wvap_manual_min = manual_min;
	}

	public float getWvapManualMin()
	{
	   return wvap_manual_min;
	}

	public void setWvapManualMax(float manual_max)
	{
	   wvap_manual_max = manual_max;
	}

	public float getWvapManualMax()
	{
	   return wvap_manual_max;
	}

	/**
	 * Like the temperature defaults, these have no setter and stay at -100 and 150.
	 */
	public float getWvapDefaultMin()
	{
	   return wvap_default_min;
	}

	public float getWvapDefaultMax()
	{
	   return wvap_default_max;
	}

	public void setWvapIgnoreExtremes(boolean ignore_extremes)
	{
	   wvap_ignore_extremes = ignore_extremes;
	}

	public boolean getWvapIgnoreExtremes()
	{
	   return wvap_ignore_extremes;
	}

	/**
	 * Stores the array reference; getDates returns that same array.
	 */
	public void setDates(int[] d)
	{
	   dates = d;
	}

	public int[] getDates()
	{
	   return dates;
	}

	/**
	 * Assigns through this to a static field, so the date is shared by every instance.
	 */
	public void setEarliestDataDate(long earliest_data_date)
	{
	   this.earliest_data_date = earliest_data_date;
	}

	public long getEarliestDataDate()
	{
	   return earliest_data_date;
	}

	public void setLatestDataDate(long latest_data_date)
	{
	   this.latest_data_date = latest_data_date;
	}

	public long getLatestDataDate()
	{
	   return latest_data_date;
	}

	/**
	 * The current window is stored apart from the earliest and latest data dates; nothing here
	 * checks that it lies inside them or that start comes before end.
	 */
	public void setCurrentStartDate(long current_start_date)
	{
	   this.current_start_date = current_start_date;
	}

	public long getCurrentStartDate()
	{
	   return current_start_date;
	}

	public void setCurrentEndDate(long current_end_date)
	{
	   this.current_end_date = current_end_date;
	}

	public long getCurrentEndDate()
	{
	   return current_end_date;
	}

	public void setShowDataPoints(boolean show_data_points)
	{
	   this.show_data_points = show_data_points;
	}

	public boolean getShowDataPoints()
	{
	   return show_data_points;
	}

	public void setTimeWindowOption(int time_window_option)
	{
	   this.time_window_option = time_window_option;
	}

	public int getTimeWindowOption()
	{
	   return time_window_option;
	}

	public void setShowBias(boolean show_bias)
	{
	   this.show_bias = show_bias;
	}

	public boolean getShowBias()
	{
	   return show_bias;
	}

	public void setShowStdDev(boolean show_std_dev)
	{
	   this.show_std_dev = show_std_dev;
	}

	public boolean getShowStdDev()
	{
	   return show_std_dev;
	}

	public void setShowRMS(boolean show_rms)
	{
	   this.show_rms = show_rms;
	}

	public boolean getShowRMS()
	{
	   return show_rms;
	}

	public void setShowSampleSize(boolean show_sample_size)
	{
	   this.show_sample_size = show_sample_size;
	}

	public boolean getShowSampleSize()
	{
	   return show_sample_size;
	}

	public void setShowPassedAndFailedQC(boolean show_passed_and_failed_qc)
	{
	   this.show_passed_and_failed_qc = show_passed_and_failed_qc;
	}

	public boolean getShowPassedAndFailedQC()
	{
	   return show_passed_and_failed_qc;
	}

	public void setShowPassedQC(boolean show_passed_qc)
	{
	   this.show_passed_qc = show_passed_qc;
	}

	public boolean getShowPassedQC()
	{
	   return show_passed_qc;
	}

	public void setShowFailedQC(boolean show_failed_qc)
	{
	   this.show_failed_qc = show_failed_qc;
	}

	public boolean getShowFailedQC()
	{
	   return show_failed_qc;
	}

	public void setShowSea(boolean show_sea)
	{
	   this.show_sea = show_sea;
	}

	public boolean getShowSea()
	{
	   return show_sea;
	}

	public void setShowNonsea(boolean show_nonsea)
	{
	   this.show_nonsea = show_nonsea;
	}

	public boolean getShowNonsea()
	{
	   return show_nonsea;
	}

	public void setShowSeaAndNonsea(boolean show_sea_and_nonsea)
	{
	   this.show_sea_and_nonsea = show_sea_and_nonsea;
	}

	public boolean getShowSeaAndNonsea()
	{
	   return show_sea_and_nonsea;
	}

	public void setShowClear(boolean show_clear)
	{
	   this.show_clear = show_clear;
	}

	public boolean getShowClear()
	{
	   return show_clear;
	}

	public void setShowCloudy(boolean show_cloudy)
	{
	   this.show_cloudy = show_cloudy;
	}

	public boolean getShowCloudy()
	{
	   return show_cloudy;
	}

	public void setShowClearAndCloudy(boolean show_clear_and_cloudy)
	{
	   this.show_clear_and_cloudy = show_clear_and_cloudy;
	}

	public boolean getShowClearAndCloudy()
	{
	   return show_clear_and_cloudy;
	}

	/**
	 * Keeps the caller's array; its length is not checked against the group count.
	 */
	public void setShowDataGroups(boolean[] show_datagroup)
	{
	   this.show_datagroup = show_datagroup;
	}

	public boolean[] getShowDataGroups()
	{
	   return show_datagroup;
	}

	public void setShowSubGroups(boolean[] show_subgroup)
	{
	   this.show_subgroup = show_subgroup;
	}

	public boolean[] getShowSubGroups()
	{
	   return show_subgroup;
	}

	/**
	 * Null until this is called.
	 */
	public void setImageDirectory(String image_directory)
	{
	   this.image_directory = image_directory;
	}

	public String getImageDirectory()
	{
	   return image_directory;
	}

	////////////////////////////////////////////////////////////////////////////////
	// The setLineStyle sets the stroke of the Graphics2D object for the given   //
	//  line style number and thickness of the line.                             //
	////////////////////////////////////////////////////////////////////////////////
	public void setLineStyle(Graphics2D g, int line_style, int thickness)
	{
	   // Style numbers 1 to 5 choose a pattern; any other number, including 0, gives a solid line
	   // of the given thickness.
	   switch (line_style)
	   {
	   case 1:
	      {
	         // The dash array alternates drawn and gap lengths in user-space units, 3 on and 2
	         // off. The miter limit 5.0 has no effect with round joins, and phase 0 starts the
	         // pattern at its first dash.
	         float[] pattern = { (float) 3.0, (float) 2.0 };
	         g.setStroke(new BasicStroke(thickness,
				     BasicStroke.CAP_BUTT,
				     BasicStroke.JOIN_ROUND,
				     (float) 5.0,
				     pattern,
				     (float) 0.0));
	      }
	      break;
	   case 2:
	      {
	         // 6 on and 3 off, giving a longer dash than style 1.
	         float[] pattern = { (float) 6.0, (float) 3.0 };
	         g.setStroke(new BasicStroke(thickness,
				     BasicStroke.CAP_BUTT,
				     BasicStroke.JOIN_ROUND,
				     (float) 5.0,
				     pattern,
				     (float) 0.0));
	      }
	      break;
	   case 3:
	      {
	         // Dash-dot: a 6 dash, a 3 gap, a 2 dot and a 3 gap, then the pattern repeats.
	         float[] pattern = { (float) 6.0, (float) 3.0, 
				     (float) 2.0, (float) 3.0 };
	         g.setStroke(new BasicStroke(thickness,
				     BasicStroke.CAP_BUTT,
				     BasicStroke.JOIN_ROUND,
				     (float) 5.0,
				     pattern,
				     (float) 0.0));
	      }
	      break;
	   case 4:
	      {
	         // Style 4 builds the same dash-dot stroke as style 3.
	         float[] pattern = { (float) 6.0, (float) 3.0, 
				     (float) 2.0, (float) 3.0 };
	         g.setStroke(new BasicStroke(thickness,
				     BasicStroke.CAP_BUTT,
				     BasicStroke.JOIN_ROUND,
				     (float) 5.0,
				     pattern,
				     (float) 0.0));
	      }
	      break;
	   case 5:
	      {
	         // A closed diamond with its corners at distance thickness on each axis; the fifth
	         // point repeats the first. E.g. thickness 2 gives (0,-2), (-2,0), (0,2), (2,0).
	         int[] xpoints = new int[5];
	         int[] ypoints = new int[5];

	         xpoints[0] = 0;
	         ypoints[0] = -thickness;
	         xpoints[1] = -thickness;
	         ypoints[1] = 0;
	         xpoints[2] = 0;
	         ypoints[2] = thickness;
	         xpoints[3] = thickness;
	         ypoints[3] = 0;
	         xpoints[4] = 0;
	         ypoints[4] = -thickness;

	         Polygon thickness_polygon = new Polygon(xpoints, ypoints, xpoints.length);
	         // The diamond is passed to ShapeStroke with thickness*2 as the second argument, 4 for
	         // thickness 2.
	         g.setStroke(new ShapeStroke(new Shape[] {thickness_polygon}, thickness*2));
	      }
	      break;
	   default:
		 // Solid line: butt caps end it exactly at its endpoints, and round joins smooth its
		 // corners.
		 g.setStroke(new BasicStroke(thickness,
	                                     BasicStroke.CAP_BUTT,
	                                     BasicStroke.JOIN_ROUND));
	   }
	}
}
