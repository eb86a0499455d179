import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a small synthetic NARCS statistics file in the layout that AutoNarcs reads
 * (see narcs-format.md). Every value starts missing (-32768); a name ending in .gz is gzip'd.
 */
public class NarcsFileWriter
{
	/**
	 * Also pads the unused slots of names.
	 */
	static final int MISSING = -32768;
	static final String[] BLOCK_NAMES = {"Sample Size", "Temperature 500 mb", "Water Vapor 500 mb"};

	private int[] dates;
	private String[] group_names;
	private int[][] subgroups;
	private String[] subgroup_names;
	private int[] block_types;
	private int[][] blocks;

	/**
	 * subgroups[i] holds the type (a data group number), number and group of subgroup i;
	 * one block is made for each of block_types.
	 */
	public NarcsFileWriter(int[] dates, String[] group_names, int[][] subgroups, String[] subgroup_names, int... block_types)
	{
		this.dates = dates;
		this.group_names = group_names;
		this.subgroups = subgroups;
		this.subgroup_names = subgroup_names;
		this.block_types = block_types;
		blocks = new int[block_types.length][];
		for (int i=0; i<block_types.length; i++)
		{
			if (block_types[i] == 0)
				blocks[i] = new int[(group_names.length+5) * 27 * dates.length];
			else
				blocks[i] = new int[subgroups.length * 27 * 4 * dates.length];
			Arrays.fill(blocks[i], MISSING);
		}
	}

	/** Sets the count of a data group (0..G+4) for a file profile on a day, in a sample-size block. */
	public void setCount(int block, int group, int profile, int day, int count)
	{
		// Group first, then profile, then day.
		blocks[block][(group*27 + profile) * dates.length + day] = count;
	}

	/** Sets the count, bias, std dev and rms of a subgroup for a file profile on a day, in a statistics block. */
	public void setStats(int block, int subgroup, int profile, int day, int count, float bias, float stddev, float rms)
	{
		// Each subgroup and profile holds four runs of day values in turn. Values are stored in
		// thousandths, so a bias of 2.5 becomes 2500.
		int index = (subgroup*27 + profile) * 4 * dates.length + day;
		blocks[block][index] = count;
		blocks[block][index + dates.length] = Math.round(bias * 1000);
		blocks[block][index + 2*dates.length] = Math.round(stddev * 1000);
		blocks[block][index + 3*dates.length] = Math.round(rms * 1000);
	}

	public void write(File file) throws IOException
	{
		OutputStream stream = new FileOutputStream(file);
		if (file.getName().endsWith(".gz"))
			stream = new GZIPOutputStream(stream);
		DataOutputStream out = new DataOutputStream(stream);

		// The int count is 20 + 2 fixed ints, name slots of 8 and 50, one int per date, and 3 + 50
		// per block, 1 + 50 per group and 3 + 50 per subgroup. Times 4 it is the byte length that
		// readers find at offset 8.
		int header_ints = 20 + 2 + 8 + 50 + dates.length + block_types.length*53 + group_names.length*51 + subgroups.length*53;
		writeInts(out, 1, 10, header_ints*4, 0, 0, 0, 0, 0, 0, 0);
		writeInts(out, dates.length, dates.length, block_types.length, group_names.length, subgroups.length, 0, 0, 0, 0, 0);
		writeInts(out, 0, 0);
		writeName(out, "RAOB", 8);
		writeName(out, "Radiosonde", 50);
		writeInts(out, dates);
		for (int i=0; i<block_types.length; i++)
		{
			// Block type, 50000, then the block's data length in bytes.
			writeInts(out, block_types[i], 50000, blocks[i].length*4);
			writeName(out, BLOCK_NAMES[block_types[i]], 50);
		}
		for (int i=0; i<group_names.length; i++)
		{
			writeInts(out, 100+i);
			writeName(out, group_names[i], 50);
		}
		for (int i=0; i<subgroups.length; i++)
		{
			writeInts(out, subgroups[i]);
			writeName(out, subgroup_names[i], 50);
		}
		for (int i=0; i<blocks.length; i++)
			writeInts(out, blocks[i]);
		// Closing the outermost stream also finishes the gzip trailer; without it a .gz file is
		// cut short.
		out.close();
	}

	private static void writeInts(DataOutputStream out, int... values) throws IOException
	{
		for (int value : values)
			out.writeInt(value);
	}

	private static void writeName(DataOutputStream out, String name, int slots) throws IOException
	{
		for (int i=0; i<slots; i++)
			out.writeInt(i < name.length() ? name.charAt(i) : MISSING);
	}
}
