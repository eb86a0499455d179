import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Daily, weekly and monthly time windows in both graphs, on a file whose dates skip
 * 9 May to 30 June 2010: weeks run Sunday to Saturday, and weeks or months without
 * records are left blank.
 */
public class TimeWindowTest
{
	static final Color RED = new Color(220, 0, 0);
	static final AutoNarcsRun.Plot PLOT = new AutoNarcsRun.Plot(800, 600);

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * All images come from one AutoNarcs run before any test, and every test reads them.
	 */
	static AutoNarcsRun run;

	@BeforeClass
	public static void drawImages() throws Exception
	{
		//---------- Sun 25 Apr, Sat 1 May, Sun 2 May, Sat 8 May, Thu 1 Jul
		int[] counts = {10, 20, 30, 30, 40};
		float[] biases = {-1, 2, 1, 3, 4};
		NarcsFileWriter writer = new NarcsFileWriter(new int[] {20100425, 20100501, 20100502, 20100508, 20100701},
			new String[] {"AIRS"}, new int[][] {{5, 0, 0}}, new String[] {"Clear"}, 0, 1);
		for (int day=0; day<counts.length; day++)
		{
			writer.setCount(0, 5, 0, day, counts[day]);
			writer.setStats(1, 0, 0, day, counts[day], biases[day], 1, 1);
		}
		writer.write(new File(folder.getRoot(), "narcs.dat.gz"));

		String parameters = "<parameters>\n";
		String[] options = {"weekly", "monthly"};
		for (int block=0; block<2; block++)
			for (int option=0; option<2; option++)
				parameters += AutoNarcsRun.image("output_file_name", options[option] + block + ".png",
					"input_file_name", "narcs.dat.gz", "time_option", options[option],
					"start_date", "20100425", "end_date", "20100701", "data_type_block", "" + block,
					"min_max_option", "2", "data_min", block == 0 ? "0" : "-5", "data_max", block == 0 ? "100" : "5",
					"show_stddev", "no", "show_data_points", "yes", "profiles", AutoNarcsRun.profile(block == 0 ? 5 : 0, RED));
		// No start or end date is given.
		parameters += AutoNarcsRun.image("output_file_name", "undated.png", "input_file_name", "narcs.dat.gz",
			"time_option", "daily", "data_type_block", "0", "min_max_option", "2", "data_min", "0", "data_max", "100",
			"show_data_points", "yes", "profiles", AutoNarcsRun.profile(5, RED));
		run = AutoNarcsRun.run(folder.getRoot(), parameters + "</parameters>");
	}

	/**
	 * Checks each point of an image but the last, which lies on the right edge outside the
	 * drawing area: a value, or null where the column must be blank.
	 */
	private void assertPoints(String name, float min, float max, Float... values) throws Exception
	{
		assertTrue(run.output, run.output.contains("Image saved:  " + name));
		BufferedImage image = AutoNarcsRun.read(folder.getRoot(), name);
		for (int i=0; i<values.length; i++)
		{
			// Plus one for the unchecked last point.
			int x = PLOT.pointX(i, values.length + 1);
			if (values[i] == null)
				assertFalse(name + " point " + i, PLOT.columnHas(image, x, RED));
			else
				assertEquals(name + " point " + i, RED.getRGB(), image.getRGB(x, PLOT.pointY(values[i], min, max)));
		}
	}

	@Test
	public void weeksRunSundayToSaturdayAndEmptyWeeksStayBlank() throws Exception
	{
		// Ten weeks from Sun 25 Apr; the last one, holding 1 Jul, is not checked.
		assertPoints("weekly0.png", 0, 100, 30f, 60f, null, null, null, null, null, null, null);
		assertPoints("weekly1.png", -5, 5, 1f, 2f, null, null, null, null, null, null, null);
	}

	@Test
	public void monthsSumTheirDaysAndEmptyMonthsStayBlank() throws Exception
	{
		// April, May and an empty June; July is not checked.
		assertPoints("monthly0.png", 0, 100, 10f, 80f, null);
		assertPoints("monthly1.png", -5, 5, -1f, 2f, null);
	}

	@Test
	public void imageWithoutDatesSpansTheWholeFile() throws Exception
	{
		// One point for each of the file's five dates, so the gap between dates takes no room.
		assertPoints("undated.png", 0, 100, 10f, 20f, 30f, 30f);
	}
}
