import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The choices that pick what each graph draws: ignore_extreme_values, and the
 * QC / terrain / cloud flags that pick the profiles.
 */
public class ProfileChoiceTest
{
	static final Color BLUE = new Color(0, 0, 230);
	static final AutoNarcsRun.Plot PLOT = new AutoNarcsRun.Plot(800, 600);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** One image of each graph for each set of tags, with data in file profile 4 only. */
	private void draw(int[] counts, float[] biases, String... tag_sets) throws Exception
	{
		// Block 0 gets data group 5's count and block 1 gets subgroup 0's bias, with count 10 and
		// std dev and rms 1, for day indexes 0 to 4.
		NarcsFileWriter writer = new NarcsFileWriter(new int[] {20100503, 20100504, 20100505, 20100506, 20100507},
			new String[] {"AIRS"}, new int[][] {{5, 0, 0}}, new String[] {"Clear"}, 0, 1);
		for (int day=0; day<5; day++)
		{
			writer.setCount(0, 5, 4, day, counts[day]);
			writer.setStats(1, 0, 4, day, 10, biases[day], 1, 1);
		}
		writer.write(new File(folder.getRoot(), "narcs.dat"));

		String parameters = "<parameters>";
		// Each tag set is spliced in just before </image>, so both blocks' images share it. Block
		// 0 colours data group 5 on a range of 0 to 100, and block 1 colours subgroup 0 on -5 to
		// 5.
		for (int i=0; i<tag_sets.length; i++)
			for (int block=0; block<2; block++)
				parameters += AutoNarcsRun.image("output_file_name", "image" + i + "_" + block + ".png",
					"input_file_name", "narcs.dat", "time_option", "daily", "start_date", "20100503",
					"end_date", "20100507", "data_type_block", "" + block,
					"min_max_option", "2", "data_min", block == 0 ? "0" : "-5", "data_max", block == 0 ? "100" : "5",
					"show_stddev", "no", "profiles", AutoNarcsRun.profile(block == 0 ? 5 : 0, BLUE))
					.replace("</image>", tag_sets[i] + "</image>");
		AutoNarcsRun run = AutoNarcsRun.run(folder.getRoot(), parameters + "</parameters>");
		assertEquals(run.output, 0, run.status);
	}

	private boolean drawn(String name, int x) throws Exception
	{
		return PLOT.columnHas(AutoNarcsRun.read(folder.getRoot(), name), x, BLUE);
	}

	@Test
	public void ignoreExtremeValuesDropsPointsOutsideTheRange() throws Exception
	{
		draw(new int[] {50, 50, 150, 50, 50}, new float[] {1, 1, 9, 1, 1},
			"<ignore_extreme_values>yes</ignore_extreme_values>", "<ignore_extreme_values>no</ignore_extreme_values>");

		//---------- a quarter of the way from point 1 to the out-of-range point 2
		int x = (3 * PLOT.pointX(1, 5) + PLOT.pointX(2, 5)) / 4;
		// A quarter of the way from 50 to 150 is 75, and from bias 1 to 9 it is 3, both inside the
		// range. The line there is drawn only if the out-of-range point 2 is kept.
		for (int block=0; block<2; block++)
		{
			// Image 0 has ignore_extreme_values on, so the segment into point 2 must be missing.
			assertFalse("block " + block + " left blank", drawn("image0_" + block + ".png", x));
			assertTrue("block " + block + " drawn", drawn("image1_" + block + ".png", x));
		}
	}

	@Test
	public void qcTerrainAndCloudChoicesPickTheProfilesDrawn() throws Exception
	{
		//---------- file profile 4 adds into the shown profiles pass, nonsea, cloudy (17) and
		//           their wider ones, but not into fail (26), sea (14) or clear (16)
		String only = "<show_passfail>no</show_passfail><show_seanonsea>no</show_seanonsea><show_clearcloudy>no</show_clearcloudy>";
		draw(new int[] {50, 50, 50, 50, 50}, new float[] {1, 1, 1, 1, 1},
			only + "<show_pass>yes</show_pass><show_nonsea>yes</show_nonsea><show_cloudy>yes</show_cloudy>",
			only + "<show_pass>no</show_pass><show_fail>yes</show_fail><show_nonsea>yes</show_nonsea><show_cloudy>yes</show_cloudy>",
			only + "<show_pass>yes</show_pass><show_sea>yes</show_sea><show_cloudy>yes</show_cloudy>",
			only + "<show_pass>yes</show_pass><show_nonsea>yes</show_nonsea><show_clear>yes</show_clear>");

		// This is day 2 of five, and every day has data.
		int x = PLOT.pointX(2, 5);
		for (int block=0; block<2; block++)
		{
			assertTrue("block " + block + " pass nonsea cloudy", drawn("image0_" + block + ".png", x));
			// Images 1 to 3 each change one choice from image 0: fail for pass, sea for nonsea,
			// clear for cloudy. One profile flag that file profile 4 does not add into is enough
			// to leave the column blank.
			assertFalse("block " + block + " fail", drawn("image1_" + block + ".png", x));
			assertFalse("block " + block + " sea", drawn("image2_" + block + ".png", x));
			assertFalse("block " + block + " clear", drawn("image3_" + block + ".png", x));
		}
	}
}
