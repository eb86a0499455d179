import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs AutoNarcs as its users do: in a folder holding parameter.file, as a child java process
 * on the test run's class path. Also gives the graph area that AutoNarcs, SampleSizeGraph and
 * StatGraph lay out, so that a test can read the pixels of a value.
 */
public class AutoNarcsRun
{
	final String output;
	final int status;

	private AutoNarcsRun(String output, int status)
	{
		this.output = output;
		this.status = status;
	}

	/** Writes parameters (unless null) as dir/parameter.file, then runs AutoNarcs there. */
	static AutoNarcsRun run(File dir, String parameters, String... args) throws Exception
	{
		// A null leaves the folder as it is, so a run can find no parameter file at all.
		if (parameters != null)
			Files.writeString(new File(dir, "parameter.file").toPath(), parameters);
		// Starts the same Java with the test's class path; headless mode lets AutoNarcs draw
		// without a display.
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
			"-cp", System.getProperty("java.class.path"), "AutoNarcs"));
		command.addAll(Arrays.asList(args));
		// Stderr is merged into the output that assertions read. All output is read before
		// waitFor, so a full pipe cannot stall the child.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		return new AutoNarcsRun(output, process.waitFor());
	}

	/** An image element from tag, value pairs. */
	static String image(String... tags)
	{
		StringBuilder image = new StringBuilder("<image>");
		// Tags come in tag, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i=0; i<tags.length; i+=2)
			image.append("<" + tags[i] + ">" + tags[i+1] + "</" + tags[i] + ">");
		return image.append("</image>\n").toString();
	}

	/** A profile element giving a data group (block type 0) or subgroup a colour. */
	static String profile(int number, Color color)
	{
		return "<profile><number>" + number + "</number><red>" + color.getRed() + "</red><green>"
			+ color.getGreen() + "</green><blue>" + color.getBlue() + "</blue></profile>";
	}

	static BufferedImage read(File dir, String name) throws Exception
	{
		return ImageIO.read(new File(dir, name));
	}

	/** The data area of a graph in an image of the given size. */
	static class Plot
	{
		final int x, y, w, h;

		Plot(int image_width, int image_height)
		{
			// For 640 x 420 this gives title 21, graph 544 x 399, graph title 19, y axis 53 and x
			// axis 55, so the data area is x 58, y 45, w 481, h 315.
			int title_height = (int) (image_height * 0.05f);
			int graph_height = image_height - title_height;
			int graph_width = image_width - (int) (image_width * 0.15);
			int graph_title_height = (int) (graph_height * 0.05f);
			int y_axis_width = (int) ((graph_width - 10) * 0.10f);
			int x_axis_height = (int) ((graph_height - 10 - graph_title_height) * 0.15f);
			x = 5 + y_axis_width;
			y = title_height + 5 + graph_title_height;
			w = graph_width - 10 - y_axis_width;
			h = graph_height - 10 - graph_title_height - x_axis_height;
		}

		int pointX(int point, int points)
		{
			// Points are spread evenly from x to x + w, so points must be at least 2.
			return x + (int) (point * (w / (float) (points - 1)));
		}

		int pointY(float value, float min, float max)
		{
			// min maps to the bottom edge y + h and max to the top edge y.
			return y + h - (int) (h * ((value - min) / (max - min)));
		}

		/** True if any pixel of column x inside the data area has the colour. */
		boolean columnHas(BufferedImage image, int x, Color color)
		{
			for (int y1=y; y1<y+h; y1++)
				if (image.getRGB(x, y1) == color.getRGB())
					return true;
			return false;
		}

		/** True if any pixel inside the data area has the colour. */
		boolean has(BufferedImage image, Color color)
		{
			for (int x1=x; x1<x+w; x1++)
				if (columnHas(image, x1, color))
					return true;
			return false;
		}
	}
}
