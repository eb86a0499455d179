/*
 * Holds one plotted profile: an array of float values plus the group, profile, statistic, QC,
 * terrain and cloud codes it was built with, and the line colour, thickness and style used to draw
 * it. The value -32768 marks a missing point: getValue returns it for indexes past the end, and
 * the min/max scans skip it. The default colour, thickness and style are captured once in the
 * constructor, so callers can compare against them or restore them after the setters change the
 * current ones.
 */
import java.awt.Color;

public class NarcsDataProfile
{
	private boolean visible;
	private Color default_line_color;
	private Color line_color;
	private int default_line_thickness;
	private int line_thickness;
	private int default_line_style;
	private int line_style;

	private int group_num;
	private int prof_num;
	private int stat_type;
	private int qc_type;
	private int terrain_type;
	private int cloud_type;

	private String label;
	private float[] values;

	public NarcsDataProfile(
		float[] values,
	        Color line_color,
		int group_num,
		int prof_num,
		int stat_type,
		int qc_type,
		int terrain_type,
		int cloud_type,
		String label)
	{
	   this.values = values;
	   this.line_color = line_color;
	   this.group_num = group_num;
	   this.prof_num = prof_num;
	   this.stat_type = stat_type;
	   this.qc_type = qc_type;
	   this.terrain_type = terrain_type;
	   this.cloud_type = cloud_type;
	   this.label = label;

	   // These are captured before any setter runs, and no setter writes the default_* fields, so
	   // they keep these values for the life of the profile.
	   this.default_line_color = line_color;
	   this.default_line_thickness = line_thickness;
	   this.default_line_style = line_style;
	}

        public float getValue(int index)
	{
	   // Indexes at or past the end yield the missing marker -32768 instead of throwing; only the
	   // upper bound is checked.
	   float value = (float) -32768.0;
	   if (index < values.length)
	   {
	      value = values[index];
	   }

	   return value;
	}

        public float [] getValues()
	{
	   // Returns the stored array itself, so changes made to it alter this profile's values and
	   // its min/max results.
	   return values;
	}

        public void setVisible(boolean visible)
	{
	   this.visible = visible;
	}

	public boolean isVisible()
	{
	   return visible;
	}

	public int getNumberOfPoints()
	{
	   return values.length;
	}

	public float getMinimumValue()
	{
	   // Starts above any expected value and ignores -32768 entries; e.g. {3, -32768, 1} gives 1,
	   // while an empty or all-missing array returns 999999.
	   float minimum = (float) 999999.0;
	   for (int i=0; i<values.length; i++)
	   {
	      if (values[i] != -32768)
	      {
	         minimum = Math.min(minimum, values[i]);
	      }
	   }

	   return minimum;
	}

	public float getMaximumValue()
	{
	   // Mirrors getMinimumValue: {3, -32768, 1} gives 3, and an empty or all-missing array
	   // returns -999999.
	   float maximum = (float) -999999.0;
	   for (int i=0; i<values.length; i++)
	   {
	      if (values[i] != -32768)
	      {
	         maximum = Math.max(maximum, values[i]);
	      }
	   }

	   return maximum;
	}

	public int getGroupNumber()
	{
	   return group_num;
	}

	/**
	 * Returns the prof_num passed to the constructor.
	 */
	public int getDataType()
	{
	   return prof_num;
	}

	public int getStatType()
	{
	   return stat_type;
	}

	public int getQCType()
	{
	   return qc_type;
	}

	public int getTerrainType()
	{
	   return terrain_type;
	}

	public int getCloudType()
	{
	   return cloud_type;
	}

	public String getLabel()
	{
	   return label;
	}

	public void setLabel(String label)
	{
	   this.label = label;
	}

	public void setLineColor(Color line_color)
	{
	   this.line_color = line_color;
	}

	public Color getLineColor()
	{
	   return line_color;
	}

	public Color getDefaultLineColor()
	{
	   return default_line_color;
	}

	public void setLineThickness(int line_thickness)
	{
	   this.line_thickness = line_thickness;
	}

	public int getLineThickness()
	{
	   return line_thickness;
	}

	public int getDefaultLineThickness()
	{
	   return default_line_thickness;
	}

	public void setLineStyle(int line_style)
	{
	   this.line_style = line_style;
	}

	public int getLineStyle()
	{
	   return line_style;
	}

	public int getDefaultLineStyle()
	{
	   return default_line_style;
	}
}
