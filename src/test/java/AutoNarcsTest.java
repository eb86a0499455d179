/*
 * Each test writes a NARCS file with NarcsFileWriter into a temporary folder and runs AutoNarcs on
 * a parameter file through AutoNarcsRun. It then checks either the printed output and exit status,
 * or the colour of pixels at the spot where AutoNarcsRun.Plot puts a value. One test instead
 * drives SampleSizeGraph directly, as the NARCS window does, on a file cut down to its header.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each job of AutoNarcs, run as its users run it.
 */
public class AutoNarcsTest
{
	static final Color GREEN = new Color(0, 160, 0);
	static final Color PURPLE = new Color(120, 0, 200);
	/**
	 * This is the layout of drawSampleSize's 640 x 420 images: the data area starts at x 58, y 45
	 * and is 481 wide and 315 high.
	 */
	static final AutoNarcsRun.Plot PLOT = new AutoNarcsRun.Plot(640, 420);
	/**
	 * These are six consecutive days, 3 to 8 May 2010, and the day indexes 0 to 5 given to
	 * setCount follow this order.
	 */
	static final int[] DATES = {20100503, 20100504, 20100505, 20100506, 20100507, 20100508};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private NarcsFileWriter writer(int... block_types)
	{
		// The file has data groups AIRS and IASI, with subgroup 0 of type 5 and subgroup 1 of type
		// 6. The names passed to addFileInfo in the truncated-file test list AIRS and IASI at 5
		// and 6, after five radiosonde groups.
		return new NarcsFileWriter(DATES,
			new String[] {"AIRS", "IASI"}, new int[][] {{5, 0, 0}, {6, 1, 0}}, new String[] {"Clear", "Cloudy"}, block_types);
	}

	@Test
	public void fileInfoPrintsTheHeader() throws Exception
	{
		File dir = folder.getRoot();
		// The file holds two blocks, sample size then Temperature 500 mb, and it is gzip'd because
		// the name ends in .gz, so the header is read through gzip.
		writer(0, 1).write(new File(dir, "narcs.dat.gz"));

		AutoNarcsRun run = AutoNarcsRun.run(dir, "<parameters><show_file_info>yes</show_file_info>"
			+ "<input_file_name>narcs.dat.gz</input_file_name></parameters>");
		assertEquals(run.output, 0, run.status);
		assertTrue(run.output, run.output.contains("Num Days:           6"));
		assertTrue(run.output, run.output.contains("Date Range:         20100503   20100508"));
		assertTrue(run.output, run.output.contains("Block Name:     Temperature 500 mb"));
		assertTrue(run.output, run.output.contains("Data Group Name:   IASI"));
		// Subgroup 1 is named Cloudy and has type 6, and the expected line joins that name with
		// IASI, the name of data group 6.
		assertTrue(run.output, run.output.contains("Subgroup Name:             IASI Cloudy"));

		// This run overwrites parameter.file with one that has no input_file_name, so only the
		// warning may appear and no header.
		run = AutoNarcsRun.run(dir, "<parameters><show_file_info>yes</show_file_info></parameters>");
		assertTrue(run.output, run.output.contains("make sure the the input_file_name tag is included"));
		assertFalse(run.output, run.output.contains("Num Days"));
	}

	/** Writes the file, then draws size.png: a daily 640 x 420 sample-size graph of 3 to 8 May on the range 0 to 60. */
	private BufferedImage drawSampleSize(NarcsFileWriter writer, String profiles, String... args) throws Exception
	{
		File dir = folder.getRoot();
		writer.write(new File(dir, "narcs.dat"));
		AutoNarcsRun run = AutoNarcsRun.run(dir, "<parameters>" + AutoNarcsRun.image("output_file_name", "size.png",
			"input_file_name", "narcs.dat", "image_width", "640", "image_height", "420", "time_option", "daily",
			"start_date", "20100503", "end_date", "20100508", "data_type_block", "0", "min_max_option", "2",
			"data_min", "0", "data_max", "60", "profiles", profiles) + "</parameters>", args);
		assertTrue(run.output, run.output.contains("Image saved:  size.png"));
		return AutoNarcsRun.read(dir, "size.png");
	}

	@Test
	public void sampleSizeLineStandsAtItsCount() throws Exception
	{
		NarcsFileWriter writer = writer(0);
		// Data group 6 (IASI), file profile 0, gets a count of 30 on each of the six days, which
		// is halfway up the 0 to 60 range.
		for (int day=0; day<6; day++)
			writer.setCount(0, 6, 0, day, 30);

		BufferedImage image = drawSampleSize(writer, AutoNarcsRun.profile(6, GREEN));
		assertEquals(640, image.getWidth());
		assertEquals(420, image.getHeight());
		// Point 2 of six is at 58 + (int) (2 * 481 / 5f) = 250, and a count of 30 is at row 45 +
		// 315 - (int) (315 * 0.5) = 203.
		int x = PLOT.pointX(2, 6);
		int y = PLOT.pointY(30, 0, 60);
		assertEquals(GREEN.getRGB(), image.getRGB(x, y));
		// No green 5 pixels above or below means the line is level at 30, not a band or a slope
		// through the point.
		assertFalse(image.getRGB(x, y - 5) == GREEN.getRGB() || image.getRGB(x, y + 5) == GREEN.getRGB());
	}

	/** The NARCS window's way in: addFileInfo, then drawGraph on the panel. */
	@Test
	public void sampleSizePanelOfATruncatedFileDrawsNoData() throws Exception
	{
		File file = new File(folder.getRoot(), "narcs.dat");
		writer(0).write(file);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// The third int of the header holds its length in bytes (header_ints * 4 in
		// NarcsFileWriter.write), so cutting the file there leaves the header with no block data.
		int header_length = ByteBuffer.wrap(bytes, 8, 4).getInt();
		Files.write(file.toPath(), Arrays.copyOf(bytes, header_length));

		NarcsGlobals globals = new NarcsGlobals();
		globals.setCurrentStartDate(DATES[0]);
		globals.setCurrentEndDate(DATES[5]);
		// There is one flag per data group in the names given to addFileInfo, and only 5, AIRS, is
		// shown.
		globals.setShowDataGroups(new boolean[] {false, false, false, false, false, true, false});
		SampleSizeGraph graph = new SampleSizeGraph();
		graph.addFileInfo(file.getPath(), header_length, 6, DATES, 2,
			new String[] {"Radiosonde", "Raob 00Z", "Raob 06Z", "Raob 12Z", "Raob 18Z", "AIRS", "IASI"});
		BufferedImage image = new BufferedImage(640, 420, BufferedImage.TYPE_INT_RGB);
		graph.drawGraph(image.createGraphics(), 0, 0, 640, 420);

		//---------- the graph's frame is grey when it has no data
		int frame_x = 5 + (int) ((640 - 10) * 0.1f);
		// The panel fills the whole 640 width, so its frame's left edge is at 5 + (int) (630 *
		// 0.1f) = 68, not PLOT.x, and row 210 is half of 420.
		assertEquals(Color.gray.getRGB(), image.getRGB(frame_x, 210));
	}

	@Test
	public void statisticsWeekWeighsBiasByCount() throws Exception
	{
		File dir = folder.getRoot();
		// Each pair, a Sunday and the Monday after it, falls in one Sunday-to-Saturday week, which
		// gives three weekly points at 2, 9 and 16 May.
		NarcsFileWriter writer = new NarcsFileWriter(new int[] {20100502, 20100503, 20100509, 20100510, 20100516, 20100517},
			new String[] {"AIRS"}, new int[][] {{5, 0, 0}}, new String[] {"Clear"}, 1);
		for (int day=0; day<6; day+=2)
		{
			// Each week has count 1 at bias 1.0 and count 3 at bias 3.0, so the count-weighted
			// bias is (1*1 + 3*3) / 4 = 2.5, where a plain mean of the two days would give 2.0.
			writer.setStats(0, 0, 0, day, 1, 1.0f, 0.5f, 1.1f);
			writer.setStats(0, 0, 0, day+1, 3, 3.0f, 0.5f, 3.1f);
		}
		writer.write(new File(dir, "narcs.dat"));

		// The tags give no image size, and the check assumes an 800 x 600 layout. Profile 0 in a
		// statistics graph colours subgroup 0.
		AutoNarcsRun run = AutoNarcsRun.run(dir, "<parameters>" + AutoNarcsRun.image("output_file_name", "temp.png",
			"input_file_name", "narcs.dat", "time_option", "weekly", "start_date", "20100502", "end_date", "20100517",
			"data_type_block", "0", "min_max_option", "2", "data_min", "-5", "data_max", "5", "show_stddev", "no",
			"show_data_points", "yes", "profiles", AutoNarcsRun.profile(0, PURPLE)) + "</parameters>");
		assertTrue(run.output, run.output.contains("Image saved:  temp.png"));

		AutoNarcsRun.Plot plot = new AutoNarcsRun.Plot(800, 600);
		// The checked pixel is the middle of three weekly points, at bias 2.5 on the -5 to 5
		// range.
		assertEquals(PURPLE.getRGB(), AutoNarcsRun.read(dir, "temp.png").getRGB(plot.pointX(1, 3), plot.pointY(2.5f, -5, 5)));
	}

	@Test
	public void commandLineDatesReplaceTheImageDates() throws Exception
	{
		// AIRS (group 5) has counts only on 3 and 4 May, and IASI (group 6) only on 6 to 8 May.
		NarcsFileWriter writer = writer(0);
		for (int day=0; day<2; day++)
			writer.setCount(0, 5, 0, day, 30);
		for (int day=3; day<6; day++)
			writer.setCount(0, 6, 0, day, 30);

		// The two command-line dates narrow the image's 3 to 8 May to 6 to 8 May. That leaves AIRS
		// no point in range, and point 1 of the three is IASI on 7 May.
		BufferedImage image = drawSampleSize(writer, AutoNarcsRun.profile(5, PURPLE) + AutoNarcsRun.profile(6, GREEN),
			"20100506", "20100508");
		assertFalse(PLOT.has(image, PURPLE));
		assertEquals(GREEN.getRGB(), image.getRGB(PLOT.pointX(1, 3), PLOT.pointY(30, 0, 60)));
	}

	@Test
	public void skipsAnImageWithoutOutputAndRejectsBadParameters() throws Exception
	{
		File dir = folder.getRoot();
		writer(0).write(new File(dir, "narcs.dat"));

		// The first image has no output_file_name. It must be reported and skipped while the
		// second image is still drawn, and the run must exit 0.
		AutoNarcsRun run = AutoNarcsRun.run(dir, "<parameters>" + AutoNarcsRun.image("input_file_name", "narcs.dat")
			+ AutoNarcsRun.image("output_file_name", "second.png", "input_file_name", "narcs.dat") + "</parameters>");
		assertEquals(run.output, 0, run.status);
		assertTrue(run.output, run.output.contains("The output file name was not included"));
		assertTrue(run.output, run.output.contains("Image saved:  second.png"));
		assertTrue(new File(dir, "second.png").exists());

		// output_file_name is never closed, so the parameter file fails to parse and the run exits
		// with status 1.
		run = AutoNarcsRun.run(dir, "<parameters><image><output_file_name>a.png</image></parameters>");
		assertEquals(run.output, 1, run.status);
		assertTrue(run.output, run.output.contains("The input parameter file could not be parsed."));

		// With parameters null no parameter.file is written into the new empty folder, and the
		// missing file gives the same parse message and status.
		run = AutoNarcsRun.run(folder.newFolder("empty"), null);
		assertEquals(run.output, 1, run.status);
		assertTrue(run.output, run.output.contains("The input parameter file could not be parsed."));
	}
}
