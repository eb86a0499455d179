/*
 * Renders summary-statistics graph images from the command line without opening a window. The
 * constructor parses "parameter.file" into an XML tree. It then either prints one input file's
 * header and exits, or hands each child element to processImage. For each image, fields are reset
 * to defaults and overridden from the element, the binary input header is read into fields and a
 * fresh NarcsGlobals, and the parameters are copied into that object. A title strip and one graph
 * are then painted into a BufferedImage that is written to disk. readFileHeader must run before
 * updateGlobalSettings, because the latter edits the dates, visibility arrays and colours that the
 * header pass stored in globals.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 *  Command line access to generate images.
 */

public class AutoNarcs
{
	/**
	 * Settings object filled by readFileHeader and updateGlobalSettings; processImage replaces it
	 * for every image and sets it to null at the end, so one image's choices do not carry into the
	 * next.
	 */
	private NarcsGlobals globals;

	//---------- output file parameters
	private String output_file_name;
	/**
	 * Format name given to ImageIO.write, "png" by default; a name with no registered writer makes
	 * saveImage report failure instead of writing.
	 */
	private String file_type;

	//---------- image size parameters
	private int image_width;
	/**
	 * Pixel size of the whole image; the top 5 percent of the height becomes the title strip and
	 * the rest goes to the graph.
	 */
	private int image_height;

	//---------- file input parameter
	private String input_file_name;

	//---------- global date range from the command line
	private int global_start_date;
	/**
	 * Dates from the two command-line arguments; they stay 0 unless both parse, and when both are
	 * nonzero they replace every image's start_date and end_date.
	 */
	private int global_end_date;

	//---------- graph parameters
	private int time_option;
	/**
	 * Hold -32768 when the element gave no date, which tells updateGlobalSettings to keep the full
	 * range found in the header.
	 */
	private int start_date;
	private int end_date;
	/**
	 * Index of the level to plot; processImage resets a value outside the header's level count to
	 * 0 before using it.
	 */
	private int data_block;
	/**
	 * One range-scaling choice (0, 1 or 2) plus manual limits; the same values are copied to all
	 * three families of min/max setters in globals.
	 */
	private int min_max_option;
	private float data_min;
	private float data_max;
	/**
	 * Display switches, each defaulted in initializeImageParameters, optionally set from a
	 * yes/true element, and copied one-to-one into globals.
	 */
	private boolean ignore_extreme_values;
	private boolean show_data_points;
	private boolean show_bias;
	private boolean show_stddev;
	private boolean show_rms;
	private boolean show_samplesize;
	private boolean show_passfail;
	private boolean show_pass;
	private boolean show_fail;
	private boolean show_seanonsea;
	private boolean show_sea;
	private boolean show_nonsea;
	private boolean show_clearcloudy;
	private boolean show_clear;
	private boolean show_cloudy;

	//---------- profile parameters
	private int[] profile_numbers;
	/**
	 * Parallel arrays with one slot per profile: slot i holds profile i's index, optional display
	 * name and optional colour channels, where -32768 in a channel means no colour override.
	 */
	private int[] profile_reds;
	private int[] profile_greens;
	private int[] profile_blues;
	private String[] profile_names;

	//---------- stuff read from the header
	private int[] data_block_type;
	/**
	 * One entry per level in the input file; the type selects the graph class and the offset is
	 * where that level's block starts, counted from header_length by adding the lengths of earlier
	 * blocks.
	 */
	private int[] data_block_offset;
	private String[] data_block_name;
	private int num_days;
	private int num_subgroups;
	/**
	 * The data group name array has five more slots than num_data_groups, because slots 0 to 4
	 * hold fixed names ahead of the file's groups.
	 */
	private int num_data_groups;
	private int[] dates;
	private String[] full_subgroup_name;
	private String[] data_group_name;

	/**
	 * Printed in the start-up banner.
	 */
	private float version = 1.0f;
	private String version_date = "June 11, 2010";

	//==========  constructors  ==========
	public static void main(String[] args)
	{
		// All work happens in the constructor; the explicit exit ends the process with status 0
		// once every image has been handled.
		new AutoNarcs(args);
		System.exit(0);
	}

	/**
	 * Prints a start banner and applies the date override only when exactly two arguments are
	 * given. It then processes parameter.file and prints an end time.
	 */
	public AutoNarcs(String[] args)
	{
		//---------- output some runtime info
		System.out.println("====================================================================");
		System.out.print("Starting AutoNarcs "+version+" at ");
		printTime();
		System.out.println("");

		//---------- check for a global date range first
		if (args.length == 2)
			readGlobalDateRange(args);

		//---------- read in the stuff from the parameter file
		try
		{
			// The parameter file name is fixed and resolved against the working directory. A null
			// result and an XMLParserException print the same message and end the run with status
			// 1.
			XMLParser xml_parser = new XMLParser();
			XMLTree temp_xml_tree = xml_parser.parseFile("parameter.file");
			if (temp_xml_tree != null)
			{

				//----- check to see if the user wants the file info, or to create images
				Object temp_object = temp_xml_tree.getValue("show_file_info");
				// When show_file_info is exactly "yes", only the header of input_file_name is
				// printed, and the process exits with status 0 whether or not the name was found,
				// so no images are made in that run.
				if (temp_object != null && temp_object instanceof String)
					if (((String)temp_object).equals("yes"))
					{
						temp_object = temp_xml_tree.getValue("input_file_name");
						if (temp_object != null && temp_object instanceof String)
						{
							input_file_name = (String)temp_object;
							// readFileHeader writes dates and colours into globals, so the object
							// must exist before the call.
							globals = new NarcsGlobals();
							readFileHeader(true);
						}
						else
						{
							System.out.println("The show_file_info flag is set to yes but the input file name");
							System.out.println("could not be read from the parameter.  Please check the parameter");
							System.out.println("file and make sure the the input_file_name tag is included.\n\n");
						}
						System.exit(0);
					}

				//----- get to the xml_tree value
				Object xml_tree = temp_xml_tree.getValue();
				// The root value must be a Vector of child elements, one per image; any other
				// shape ends the run.
				if (xml_tree instanceof Vector)
				{
					//----- process each image element individually
					Vector image_list = (Vector)xml_tree;
					for (int i=0; i<image_list.size(); i++)
					{
						Object image = image_list.elementAt(i);
						// Images are handled in document order; a missing file name only skips
						// that image, but an I/O error inside readFileHeader exits the whole run.
						processImage(image);
					}
				}
				else
				{
					System.out.println("\nThe input parameter file could not be parsed.");
					System.out.println("The structure of the XML data is probably not correct.");
					System.out.println("Please check the file and try again.\n");
					System.exit(1);
				}
			}
			else
			{
				System.out.println("\nThe input parameter file could not be parsed.");
				System.out.println("The structure of the XML data is probably not correct.");
				System.out.println("Please check the file and try again.\n");
				System.exit(1);
			}
		}
		catch (XMLParserException e)
		{
			System.out.println("\nThe input parameter file could not be parsed.");
			System.out.println("The structure of the XML data is probably not correct.");
			System.out.println("Please check the file and try again.\n");
			System.exit(1);
		}

		//---------- output some runtime info
		System.out.print("\nEnding AutoNarcs at ");
		// Reached only on the image path; the file-info and parse-error paths exit earlier.
		printTime();
		System.out.println("\n\n\n");
	}

	private void readGlobalDateRange(String[] args)
	{
		try
		{
			// Both values are parsed before either field is set, so a bad second argument leaves
			// both at 0 and the override stays off; for example "20100101 x" keeps the
			// parameter-file dates.
			int date1 = Integer.parseInt(args[0]);
			int date2 = Integer.parseInt(args[1]);
			global_start_date = date1;
			global_end_date = date2;
		}
		catch (NumberFormatException e)
		{
			System.out.println("The start and end dates on the command line could not be read.");
			System.out.println("They should be given as yyyymmdd; the dates in the parameter file will be used.\n");
		}
	}

	/**
	 * Builds one image from one XML element in a fixed order: defaults, element values, header,
	 * globals update, title, graph, then save. An element that is not an XMLTree, or that lacks an
	 * input or output file name, is reported and skipped.
	 */
	private void processImage(Object image)
	{
		//----- make a global object of variables that can be passed around the app
		globals = new NarcsGlobals();

		//---------- make sure there are the necessary elements before proceeding
		if (image instanceof XMLTree)
		{
			XMLTree xml_image = (XMLTree)image;

			// Defaults must be restored first, because the fields still hold the previous image's
			// values and processImageParameters only overwrites those the element supplies.
			initializeImageParameters();
			processImageParameters(xml_image);

			//---------- make sure that the input xml file is valid before proceeding
			if (input_file_name != null && output_file_name != null)
			{
				// Sets the current date range to the whole data span. updateGlobalSettings then
				// narrows it when the element or command line supplied dates, so this call must
				// come first.
				readFileHeader(false);

				//---------- copy the image parameters into the global object
				updateGlobalSettings();

				//---------- create the image
				BufferedImage buffered_image = new BufferedImage(image_width, image_height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = buffered_image.createGraphics();
				// The title takes 5 percent of the height, truncated; for 600 pixels that gives 30
				// for the title and 570 for the graph below it.
				int title_height = (int)(image_height * 0.05f);
				int drawable_height = image_height - title_height;

				//---------- draw the title
				drawTitle(g, 0, 0, image_width, title_height);

				//---------- draw the graph
				if (data_block < 0 || data_block >= data_block_type.length)
					data_block = 0;
				// Just above, an out-of-range index is reset to 0; for example 7 with three levels
				// becomes 0. Type 0 uses the sample-size graph, which receives only the chosen
				// block's offset and the data group names. Every other type uses StatGraph, which
				// receives all offsets and the full subgroup names.
				if (data_block_type[data_block] == 0)
				{
					SampleSizeGraph sample_size_graph = new SampleSizeGraph();
					sample_size_graph.addFileInfo(input_file_name, data_block_offset[data_block], num_days,
						  dates, num_data_groups, data_group_name);
					sample_size_graph.drawBackgroundImage(g, 0, title_height, image_width, drawable_height);
				}
				else
				{
					StatGraph stat_graph = new StatGraph(data_block_type[data_block]);
					stat_graph.addFileInfo(input_file_name, data_block_offset, data_block_name,
						                   num_days, dates, num_subgroups, full_subgroup_name);
					// addFileInfo has already given the graph every block's offset, and this call
					// picks the chosen one before drawing.
					stat_graph.newDataLevel(data_block);
					stat_graph.drawBackgroundImage(g, 0, title_height, image_width, drawable_height);
				}

				//---------- save the image
				if (saveImage(buffered_image))
					System.out.println("Image saved:  "+output_file_name);
			}
			else
			{
				// The two names are checked separately, so a message is printed for each one that
				// is missing.
				if (input_file_name == null)
				{
					System.out.println("\nThe input file name was not included in the paramter XML file.");
					System.out.println("This image will be skipped.\n");
				}
				if (output_file_name == null)
				{
					System.out.println("\nThe output file name was not included in the paramter XML file.");
					System.out.println("This image will be skipped.\n");
				}
			}
		}
		else
		{
			System.out.println("\nThere was a problem trying to create an image.");
			System.out.println("The structure of the XML data is probably not correct.");
			System.out.println("This image will be skipped.\n");
		}

		//----- clear the global object
		globals = null;
	}

	/**
	 * Draw the images title onto the image
	 */
	public void drawTitle(Graphics2D g, int x, int y, int w, int h)
	{
		//---------- set background color
		g.setColor(Color.white);

		//---------- fill in the background
		g.fillRect(x, y, w, h);

		//---------- set the text to print
		String title = "NOAA/NESDIS/STAR NPROVS Collocation Summary Statistics (NARCS)";

		//---------- set the amount to buffer around the edges of the text
		//           in proportion of the title height
		int buffer = h;

		//----- figure out the FontMetrics object at the appropriate size
		//      (fit inside box, with some buffer on the edges)
		FontMetrics f = g.getFontMetrics();
		// Sizes 24 down to 5 are tried, because the size drops before each try. The first size
		// whose line height is below h and whose text is narrower than w minus a margin of h on
		// each side is kept; for an 800 by 30 strip the text must be under 740 pixels. If nothing
		// fits, the loop stops at size 5 and the text is drawn anyway.
		int font_size = 25;
		boolean fits_inside = false;
		while (!fits_inside && font_size > 5)
		{
			font_size--;
			g.setFont(new Font("Serif", Font.PLAIN, font_size));
			f = g.getFontMetrics();
			if (f.getHeight() < h)
				if (f.stringWidth(title) < w - buffer * 2)
					fits_inside = true;
		}

		//---------- figure out where to draw the string (centered)
		int title_x = x + (w/2 - f.stringWidth(title)/2);
		// Centring uses the last metrics tried: an 800-wide strip with 500-wide text gives title_x
		// 150. The baseline sits one line height below y.
		int title_y = y + f.getHeight();

		//---------- set text color
		g.setColor(Color.black);

		//---------- draw the string
		g.drawString(title, title_x, title_y);

		// The GIF is loaded from the class path relative to this class and drawn as an h by h
		// square at the top-left corner, inside the left margin the width test keeps clear. The
		// JPanel only serves as the ImageObserver.
		ImageIcon image_icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/faded_noaa.gif")));
		JPanel panel = new JPanel();
		g.drawImage(image_icon.getImage(), x, y, buffer, buffer, panel);
	}

	//==========  file i/o  ==========
	/**
	 * Load the file header and set stuff accordingly.
	 * This will handle compressed .gz files correctly.
	 */
	private void readFileHeader(boolean show_in_output)
	{
		// The header is a fixed sequence of big-endian 32-bit integers, and each text field stores
		// one character per integer. Every read below must therefore stay in step with the file
		// layout, or all later values shift.
		try
		{
			//---------- open the input stream
			DataInputStream in;
			// Only the ".gz" suffix of the name decides whether the stream is decompressed.
			if (input_file_name.endsWith(".gz"))
				in = new DataInputStream(new GZIPInputStream(new FileInputStream(input_file_name)));
			else
				in = new DataInputStream(new FileInputStream(input_file_name));

			//---------- read the header
			int input_file_type = in.readInt();
			// The version is stored times ten, so 12 reads as 1.2.
			float file_version = in.readInt() / 10.0f;
			int header_length = in.readInt();
			// Seven integers are read and discarded to reach the counts.
			for (int i=0; i<7; i++)
				in.readInt();
			int max_days = in.readInt();
			num_days = in.readInt();
			int num_levels = in.readInt();
			num_data_groups = in.readInt();
			num_subgroups = in.readInt();
			if (show_in_output)
			{
				System.out.println("File Name:          "+input_file_name+"\n");
				System.out.println("File Type:          "+input_file_type);
				System.out.println("File Version:       "+file_version);
				System.out.println("Header Length:      "+header_length);
				System.out.println("Max Days:           "+max_days);
				System.out.println("Num Days:           "+num_days);
				System.out.println("Num Levels:         "+num_levels);
				System.out.println("Num Groups:         "+num_data_groups);
				System.out.println("Num Subgroups:      "+num_subgroups+"\n");
			}
			for (int i=0; i<5; i++)  //--- skip unused header values
				in.readInt();

			//---------- baseline stuff
			int baseline_group = in.readInt();
			int baseline_type = in.readInt();
			int temp;
			String baseline_radiosonde_name = "";
			// Text fields have a fixed width: slots holding -32768 are skipped and trim removes
			// surrounding whitespace. Exactly 8 integers are read here and 50 for each later name,
			// whatever the name's length.
			for (int i=0; i<8; i++)
			{
				temp = in.readInt();
				if (temp != -32768)
					baseline_radiosonde_name = baseline_radiosonde_name + (char)(temp);
			}
			baseline_radiosonde_name = baseline_radiosonde_name.trim();
			String baseline_group_name = "";
			for (int i=0; i<50; i++)
			{
				temp = in.readInt();
				if (temp != -32768)
					baseline_group_name = baseline_group_name + (char)(temp);
			}
			baseline_group_name = baseline_group_name.trim();
			if (show_in_output)
			{
				System.out.println("Baseline group:     "+baseline_group);
				System.out.println("Baseline type:      "+baseline_type);
				System.out.println("Radiosonde:         "+baseline_radiosonde_name);
				System.out.println("Baseline System:    "+baseline_group_name+"\n");
			}

			//---------- dates
			int min_date = 99999999;
			int max_date = -99999999;
			dates = new int[num_days];
			for (int i=0; i<num_days; i++)
			{
				dates[i] = in.readInt();
				min_date = Math.min(min_date, dates[i]);
				max_date = Math.max(max_date, dates[i]);
			}

			//---------- set stuff in globals
			globals.setDates(dates);
			globals.setEarliestDataDate(min_date);
			globals.setLatestDataDate(max_date);
			globals.setCurrentStartDate(min_date);
			globals.setCurrentEndDate(max_date);

			if (show_in_output)
			{
				System.out.println("\nDates");
				for (int i=0; i<num_days; i++)
					System.out.println("  "+i+"    "+dates[i]);
				System.out.println("");
				System.out.println("Date Range:         "+min_date+"   "+max_date+"\n");
			}

			//---------- processing level stuff
			data_block_type = new int[num_levels];
			float[] pressure = new float[num_levels];
			int[] block_length = new int[num_levels];
			data_block_name = new String[num_levels];
			data_block_offset = new int[num_levels];
			// Blocks follow the header back to back; header_length 1000 with lengths 200, 300 and
			// 400 gives offsets 1000, 1200 and 1500.
			int current_offset = header_length;
			for (int i=0; i<num_levels; i++)
			{
				data_block_type[i] = in.readInt();
				// Pressure is stored times 100, so 85000 reads as 850.0; here it is only printed.
				pressure[i] = in.readInt() / 100.0f;
				block_length[i] = in.readInt();
				data_block_offset[i] = current_offset;
				current_offset += block_length[i];
				data_block_name[i] = "";
				for (int j=0; j<50; j++)
				{
					temp = in.readInt();
					if (temp != -32768)
						data_block_name[i] = data_block_name[i] + (char)(temp);
				}
				data_block_name[i] = data_block_name[i].trim();
				if (show_in_output)
				{
					System.out.println("Data Block:     "+i);
					System.out.println("Block Type:     "+data_block_type[i]);
					System.out.println("Block Pressure: "+pressure[i]);
					System.out.println("Block Length:   "+block_length[i]);
					System.out.println("Block Name:     "+data_block_name[i]+"\n");
				}
			}
			if (show_in_output)
				System.out.println("");

			//---------- data group information
			int[] data_group_type = new int[num_data_groups+5];
			data_group_name = new String[num_data_groups+5];
			data_group_type[0] = 0;
			data_group_type[1] = 0;
			data_group_type[2] = 0;
			data_group_type[3] = 0;
			data_group_type[4] = 0;
			data_group_name[0] = "Radiosonde";
			data_group_name[1] = "Raob 00Z";
			data_group_name[2] = "Raob 06Z";
			data_group_name[3] = "Raob 12Z";
			data_group_name[4] = "Raob 18Z";
			for (int i=5; i<num_data_groups+5; i++)
			{
				data_group_type[i] = in.readInt();
				data_group_name[i] = "";
				for (int j=0; j<50; j++)
				{
					temp = in.readInt();
					if (temp != -32768)
						data_group_name[i] = data_group_name[i] + (char)(temp);
				}
				data_group_name[i] = data_group_name[i].trim();
				if (show_in_output)
				{
					System.out.println("Data Group:        "+i);
					System.out.println("Data Group ID:     "+data_group_type[i]);
					System.out.println("Data Group Name:   "+data_group_name[i]+"\n");
				}
			}
			if (show_in_output)
				System.out.println("");

			//---------- data subgroup information
			int[] subgroup_type = new int[num_subgroups];
			int[] subgroup_number = new int[num_subgroups];
			int[] subgroup_group = new int[num_subgroups];
			String[] subgroup_name = new String[num_subgroups];
			Color[] subgroup_colors = new Color[num_subgroups];
			int[][][] subgroup_line_thicknesses = new int[num_subgroups][27][4];
			int[][][] subgroup_line_styles = new int[num_subgroups][27][4];
			for (int i=0; i<num_subgroups; i++)
			{
				subgroup_type[i] = in.readInt();
				subgroup_number[i] = in.readInt();
				subgroup_group[i] = in.readInt();
				subgroup_name[i] = "";
				for (int j=0; j<50; j++)
				{
					temp = in.readInt();
					if (temp != -32768)
						subgroup_name[i] = subgroup_name[i] + (char)(temp);
				}
				subgroup_name[i] = subgroup_name[i].trim();

				//---------- build the default color for this subgroup based on the parameters
				Color subgroup_color = globals.getGroupColor(subgroup_type[i]+5);
				for (int j=0; j<subgroup_number[i]; j++)
				{
					subgroup_color = subgroup_color.darker();
					subgroup_color = subgroup_color.darker();
				}
				subgroup_colors[i] = subgroup_color;

				//---------- no special line styles for subgroups
				for (int j=0; j<27; j++)
				{
					for (int k=0; k<4; k++)
					{
						// Each subgroup gets 27 by 4 entries, all with thickness 0 and with style
						// equal to the column index k.
						subgroup_line_thicknesses[i][j][k] = 0;
						subgroup_line_styles[i][j][k] = k;
					}
				}

				if (show_in_output)
				{
					System.out.println("Subgroup:                  "+i);
					System.out.println("Subgroup Group Number:     "+subgroup_type[i]);
					System.out.println("Subgroup Subgroup Number:  "+subgroup_number[i]);
					System.out.println("Subgroup Type:             "+subgroup_group[i]);
					System.out.println("Subgroup Name:             "+data_group_name[subgroup_type[i]]+" "+subgroup_name[i]+"\n");
				}
			}

			//---------- build the full name for each subgroup
			full_subgroup_name = new String[num_subgroups];
			// A full name joins the data group name at index subgroup_type with the subgroup's own
			// name; updateGlobalSettings may later replace entries with profile names.
			for (int i=0; i<num_subgroups; i++)
				full_subgroup_name[i] = data_group_name[subgroup_type[i]] + " " + subgroup_name[i];

			//---------- send info to the global object
			globals.setDefaultSubgroupColors(subgroup_colors);
			globals.setSubgroupColors(subgroup_colors);

			globals.setDefaultSubgroupLineThicknesses(subgroup_line_thicknesses);
			globals.setSubgroupLineThicknesses(subgroup_line_thicknesses);
			globals.setDefaultSubgroupLineStyles(subgroup_line_styles);
			globals.setSubgroupLineStyles(subgroup_line_styles);
			// At first only entry 0 of each visibility array is on; updateGlobalSettings clears
			// them and switches on the profiles' entries instead.
			boolean[] show_data_groups = new boolean[num_data_groups+5];
			Arrays.fill(show_data_groups, false);
			show_data_groups[0] = true;
			globals.setShowDataGroups(show_data_groups);
			boolean[] show_subgroups = new boolean[num_subgroups];
			Arrays.fill(show_subgroups, false);
			show_subgroups[0] = true;
			globals.setShowSubGroups(show_subgroups);
			in.close();
		}
		catch (IOException e)
		{
			// Any read error, including a file that ends inside the header, prints a stack trace
			// and ends the whole run with status 1.
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Save the image to the hard drive.
	 */
	private boolean saveImage(BufferedImage bi)
	{
		try
		{
			File file = new File(output_file_name);
			// ImageIO.write returns false rather than throwing when no writer handles file_type,
			// so that case becomes an exception and joins the single failure path, which prints a
			// message and returns false.
			if (!ImageIO.write(bi, file_type, file))
				throw new IOException("No image writer for the file type: "+file_type);
			return true;
		}
		catch (Exception ex)
		{
			System.out.println("Could not save the image: "+output_file_name);
			return false;
		}
	}

	//==========  image paramters  ==========
	/**
	 * Set default values of the image parameters
	 */
	private void initializeImageParameters()
	{
		// Every per-image field is reset, since fields outlive one image. The single default
		// profile has index 0, no name and no colour, so without a profiles element only data
		// group 0 and subgroup 0 are shown.
		output_file_name = null;
		file_type = "png";
		image_width = 800;
		image_height = 600;
		input_file_name = null;
		start_date = -32768;
		end_date = -32768;
		data_block = 0;
		min_max_option = 1;
		data_min = -5f;
		data_max = 5f;
		ignore_extreme_values = false;
		time_option = 1;
		show_data_points = false;
		show_bias = true;
		show_stddev = true;
		show_rms = false;
		show_samplesize = false;
		show_passfail = false;
		show_pass = true;
		show_fail = false;
		show_seanonsea = true;
		show_sea = false;
		show_nonsea = false;
		show_clearcloudy = true;
		show_clear = false;
		show_cloudy = false;
		profile_names = new String[1];
		profile_numbers = new int[1];
		profile_reds = new int[1];
		profile_greens = new int[1];
		profile_blues = new int[1];
		profile_names[0] = null;
		profile_numbers[0] = 0;
		profile_reds[0] = -32768;
		profile_greens[0] = -32768;
		profile_blues[0] = -32768;
	}

	/**
	 * Get the image parameters from the XMLTree that was built
	 * from the input XML document
	 */
	private void processImageParameters(XMLTree xml_image)
	{
		// An element overrides its field only when present as a string; absent elements keep the
		// defaults. A malformed number makes parseInt or parseFloat throw NumberFormatException,
		// which no code in this class catches, so the run stops.
		Object temp_object;

		temp_object = xml_image.getValue("output_file_name");
		if (temp_object != null && temp_object instanceof String)
			output_file_name = (String)temp_object;

		temp_object = xml_image.getValue("file_type");
		if (temp_object != null && temp_object instanceof String)
			file_type = (String)temp_object;

		temp_object = xml_image.getValue("image_height");
		if (temp_object != null && temp_object instanceof String)
			image_height = Integer.parseInt((String)temp_object);

		temp_object = xml_image.getValue("image_width");
		if (temp_object != null && temp_object instanceof String)
			image_width = Integer.parseInt((String)temp_object);

		temp_object = xml_image.getValue("input_file_name");
		if (temp_object != null && temp_object instanceof String)
			input_file_name = (String)temp_object;

		// Only "daily", "weekly" and "monthly" map to 0, 1 and 2; any other text leaves the
		// default of 1.
		temp_object = xml_image.getValue("time_option");
		if (temp_object != null && temp_object instanceof String)
		{
			String time_option_string = (String)temp_object;
			if (time_option_string.equals("daily"))
				time_option = 0;
			else if (time_option_string.equals("weekly"))
				time_option = 1;
			else if (time_option_string.equals("monthly"))
				time_option = 2;
		}

		temp_object = xml_image.getValue("start_date");
		if (temp_object != null && temp_object instanceof String)
			start_date = Integer.parseInt((String)temp_object);

		temp_object = xml_image.getValue("end_date");
		if (temp_object != null && temp_object instanceof String)
			end_date = Integer.parseInt((String)temp_object);

		//---------- check the global date range and set if necessary
		if (global_start_date != 0 && global_end_date != 0)
		{
			// Applied only when both command-line dates are nonzero, and then they win over this
			// element's dates.
			start_date = global_start_date;
			end_date = global_end_date;
		}

		temp_object = xml_image.getValue("data_type_block");
		if (temp_object != null && temp_object instanceof String)
			data_block = Integer.parseInt((String)temp_object);

		temp_object = xml_image.getValue("min_max_option");
		if (temp_object != null && temp_object instanceof String)
		{
			// A value outside 0 to 2 falls back to 1.
			min_max_option = Integer.parseInt((String)temp_object);
			if (min_max_option < 0 || min_max_option > 2)
				min_max_option = 1;
		}

		temp_object = xml_image.getValue("data_min");
		if (temp_object != null && temp_object instanceof String)
			data_min = Float.parseFloat((String)temp_object);

		temp_object = xml_image.getValue("data_max");
		if (temp_object != null && temp_object instanceof String)
			data_max = Float.parseFloat((String)temp_object);

		temp_object = xml_image.getValue("ignore_extreme_values");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			// Only exact, case-sensitive "yes" or "true" turns a flag on, and any other text turns
			// it off. An absent element keeps the default; the same rule holds for every flag
			// below.
			if (value_string.equals("yes") || value_string.equals("true"))
				ignore_extreme_values = true;
			else
				ignore_extreme_values = false;
		}

		temp_object = xml_image.getValue("show_data_points");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_data_points = true;
			else
				show_data_points = false;
		}

		temp_object = xml_image.getValue("show_bias");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_bias = true;
			else
				show_bias = false;
		}

		temp_object = xml_image.getValue("show_stddev");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_stddev = true;
			else
				show_stddev = false;
		}

		temp_object = xml_image.getValue("show_rms");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_rms = true;
			else
				show_rms = false;
		}

		temp_object = xml_image.getValue("show_samplesize");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_samplesize = true;
			else
				show_samplesize = false;
		}

		temp_object = xml_image.getValue("show_passfail");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_passfail = true;
			else
				show_passfail = false;
		}

		temp_object = xml_image.getValue("show_pass");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_pass = true;
			else
				show_pass = false;
		}

		temp_object = xml_image.getValue("show_fail");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_fail = true;
			else
				show_fail = false;
		}

		temp_object = xml_image.getValue("show_seanonsea");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_seanonsea = true;
			else
				show_seanonsea = false;
		}

		temp_object = xml_image.getValue("show_sea");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_sea = true;
			else
				show_sea = false;
		}

		temp_object = xml_image.getValue("show_nonsea");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_nonsea = true;
			else
				show_nonsea = false;
		}

		temp_object = xml_image.getValue("show_clearcloudy");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_clearcloudy = true;
			else
				show_clearcloudy = false;
		}

		temp_object = xml_image.getValue("show_clear");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_clear = true;
			else
				show_clear = false;
		}

		temp_object = xml_image.getValue("show_cloudy");
		if (temp_object != null && temp_object instanceof String)
		{
			String value_string = (String)temp_object;
			if (value_string.equals("yes") || value_string.equals("true"))
				show_cloudy = true;
			else
				show_cloudy = false;
		}

		temp_object = xml_image.getValue("profiles");
		// A profiles element replaces the default profile with one slot per child. A child that is
		// not an XMLTree keeps index 0 and has no name or colour, and an empty list leaves no
		// profiles at all.
		if (temp_object != null && temp_object instanceof Vector)
		{
			Vector temp_vector = (Vector)temp_object;

			profile_names = new String[temp_vector.size()];
			profile_numbers = new int[temp_vector.size()];
			profile_reds = new int[temp_vector.size()];
			profile_greens = new int[temp_vector.size()];
			profile_blues = new int[temp_vector.size()];

			for (int i=0; i<temp_vector.size(); i++)
			{
				profile_names[i] = null;
				profile_numbers[i] = 0;
				profile_reds[i] = -32768;
				profile_greens[i] = -32768;
				profile_blues[i] = -32768;

				Object profile_object = temp_vector.elementAt(i);
				if (profile_object instanceof XMLTree)
				{
					XMLTree profile_xml = (XMLTree)profile_object;

					Object object = profile_xml.getValue("name");
					if (object != null && object instanceof String)
						profile_names[i] = (String)object;

					object = profile_xml.getValue("number");
					if (object != null && object instanceof String)
						profile_numbers[i] = Integer.parseInt((String)object);

					object = profile_xml.getValue("red");
					if (object != null && object instanceof String)
					{
						profile_reds[i] = Integer.parseInt((String)object);
						// A channel outside 0 to 255 becomes -32768; because updateGlobalSettings
						// applies a colour only when all three channels are set, one bad channel
						// drops the whole colour.
						if (profile_reds[i] < 0 || profile_reds[i] > 255)
							profile_reds[i] = -32768;
					}

					object = profile_xml.getValue("green");
					if (object != null && object instanceof String)
					{
						profile_greens[i] = Integer.parseInt((String)object);
						if (profile_greens[i] < 0 || profile_greens[i] > 255)
							profile_greens[i] = -32768;
					}

					object = profile_xml.getValue("blue");
					if (object != null && object instanceof String)
					{
						profile_blues[i] = Integer.parseInt((String)object);
						if (profile_blues[i] < 0 || profile_blues[i] > 255)
							profile_blues[i] = -32768;
					}
				}
			}
		}
	}

	private void updateGlobalSettings()
	{
		// Must follow readFileHeader, which stores the date range, visibility arrays and colours
		// in globals and fills the name arrays edited below.
		globals.setTimeWindowOption(time_option);
		// The -32768 sentinel keeps the full data range that readFileHeader set.
		if (start_date != -32768)
			globals.setCurrentStartDate(start_date);
		if (end_date != -32768)
			globals.setCurrentEndDate(end_date);

		// One min/max choice and one pair of limits from the element apply to all three families
		// of settings.
		globals.setSampleSizeMinMaxOption(min_max_option);
		globals.setTempMinMaxOption(min_max_option);
		globals.setWvapMinMaxOption(min_max_option);

		globals.setSampleSizeManualMin(data_min);
		globals.setTempManualMin(data_min);
		globals.setWvapManualMin(data_min);

		globals.setSampleSizeManualMax(data_max);
		globals.setTempManualMax(data_max);
		globals.setWvapManualMax(data_max);

		globals.setSampleSizeIgnoreExtremes(ignore_extreme_values);
		globals.setTempIgnoreExtremes(ignore_extreme_values);
		globals.setWvapIgnoreExtremes(ignore_extreme_values);

		globals.setShowDataPoints(show_data_points);
		globals.setShowBias(show_bias);
		globals.setShowStdDev(show_stddev);
		globals.setShowRMS(show_rms);
		globals.setShowSampleSize(show_samplesize);
		globals.setShowPassedAndFailedQC(show_passfail);
		globals.setShowPassedQC(show_pass);
		globals.setShowFailedQC(show_fail);
		globals.setShowSeaAndNonsea(show_seanonsea);
		globals.setShowSea(show_sea);
		globals.setShowNonsea(show_nonsea);
		globals.setShowClearAndCloudy(show_clearcloudy);
		globals.setShowClear(show_clear);
		globals.setShowCloudy(show_cloudy);

		// The visibility arrays are cleared so that only profile entries end up shown; with an
		// empty profiles list, nothing is switched on.
		boolean[] show_data_groups = globals.getShowDataGroups();
		Arrays.fill(show_data_groups, false);
		Color[] group_colors = globals.getGroupColors();

		boolean[] show_subgroups = globals.getShowSubGroups();
		Arrays.fill(show_subgroups, false);
		Color[] subgroup_colors = globals.getSubgroupColors();


		for (int i=0; i<profile_numbers.length; i++)
		{
			// Each profile number indexes both the data group arrays and the subgroup arrays, so
			// number 3 turns on group 3 and subgroup 3 where each exists. Bounds are checked
			// against each visibility array separately. A name renames the entry, and a colour
			// with all three channels set recolours it.
			if (profile_numbers[i] >= 0)
			{
				if (profile_numbers[i] < show_data_groups.length)
				{
					if (profile_names[i] != null)
						data_group_name[profile_numbers[i]] = profile_names[i];
					show_data_groups[profile_numbers[i]] = true;
					if (profile_reds[i] != -32768 && profile_greens[i] != -32768 && profile_blues[i] != -32768)
						group_colors[profile_numbers[i]] = new Color(profile_reds[i], profile_greens[i], profile_blues[i]);
				}
				if (profile_numbers[i] < show_subgroups.length)
				{
					if (profile_names[i] != null)
						full_subgroup_name[profile_numbers[i]] = profile_names[i];
					show_subgroups[profile_numbers[i]] = true;
					if (profile_reds[i] != -32768 && profile_greens[i] != -32768 && profile_blues[i] != -32768)
						subgroup_colors[profile_numbers[i]] = new Color(profile_reds[i], profile_greens[i], profile_blues[i]);
				}
			}
		}

		// The edited arrays are stored back through the setters.
		globals.setShowDataGroups(show_data_groups);
		globals.setGroupColors(group_colors);
		globals.setShowSubGroups(show_subgroups);
		globals.setSubgroupColors(subgroup_colors);
	}

	//==========  misc. utils  ==========
	private void printTime()
	{
		// Minutes and seconds are zero-padded but the hour is not, as in 9:05:07 followed by a
		// tab; println ends the line, so the caller's next output starts on a new line.
		Calendar calendar = Calendar.getInstance();
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		int ss = calendar.get(Calendar.SECOND);
		String string = "";
	    string = string + hh +":";
	    if (mm < 10)
			string = string + "0";
	    string = string + mm +":";
	    if (ss < 10)
			string = string + "0";
	    string = string + ss+"\t";
		System.out.println(string);
	}
}
