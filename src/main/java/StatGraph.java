import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JPanel;

/**
 * Graphs daily stats of one data type read from a block-structured file. The graph is kept in an
 * off-screen image, and a dragged rectangle chooses a new time window.
 */
public class StatGraph extends JPanel implements MouseListener, MouseMotionListener { // panel for displaying narcs statistics

    private int width, height;
    private Image offscreen_image;      // stored image of the graph, redrawn on paint
    private int data_type;

    private String file_name;                           // input file name
    private int[] block_offsets;                        // offsets of data blocks
    private String[] block_descriptions;                // names of data blocks
    private int current_block;                          // currently graphed block
    private String[][] group_description;               // names for each subgroup of profiles
    private boolean data_available;                     // flag to prevent making images without data
    private boolean show_bias, show_stddev, show_rms,   // flags indicating which stats to show
            show_samplesize;
    /**
     * The profile index is qc*9 + terrain*3 + cloud (27 in all). The stat index is BIAS 0, STDDEV
     * 1, RMS 2, SAMPLESIZE 3.
     */
    private boolean[][][] show_profile;                 // flags of [subgroup][profile (i.e. QC/SEA/CLOUDY combo)][stat]
    private boolean[][] profile_match_array;            // [shown profile][file profile]: true if the file profile's data is accumulated into the shown profile
    private int num_days, num_subgroups;                // data size
    private String[] subgroup_names;                    // name for each subgroup
    /**
     * yyyymmdd ints in ascending order, e.g. 20040315.
     */
    private int[] dates;                                // date for each record
    private NarcsDataProfile[][][] data_profile;        // [subgroup][profile][stat]
    private int min_count, max_count;                   // sample size min/max on this graph
    private float min_stat, max_stat;                   // bias, stddev, etc. min/max (auto calculated, bound profile, or manual)
    private int min_max_option;                         // user choice of how to select min/max stat (bias, stddev, etc.)
    private float default_min, default_max;             // min/max for bound option
    private float manual_min, manual_max;               // min/max for manual
    private boolean ignore_extreme_values;              // ignore values outside of min/max range for stats
    private int number_of_x_points;                     // current size of arrays depending on segment size
    /**
     * -0x8000 in both marks an x point that has no records.
     */
    private int[] from_record, to_record;               // record numbers from which to take to construct x points (accumulate for more than one)
    private String[] date_string;                       // as m/d/y
    private int mouse_start_x, mouse_start_y;           // starting location of a segment selection
    private int mouse_end_x, mouse_end_y;               // ending location of a segment selection
    /**
     * Relative to the plot's left edge. date_positions adds the border and the y-axis width.
     */
    private int[] date_x_locations; // x locations for each date display
    private int[] date_positions; // positions of dates on the panel, used for mouse selections
    /**
     * yyyymmdd of the first day of each x point: the day itself, the Sunday of the week, or the
     * first of the month.
     */
    private int[] current_dates;
    private NarcsGlobals globals;


    /**
     * Each kind of choice indexes an array of size 3, and 0 always means both combined.
     */
    private final int PASSED_QC = 1, FAILED_QC = 2, PASSED_AND_FAILED_QC = 0;
    private final int SEA = 1, NONSEA = 2, UNDEFINED = 0, SEA_AND_NONSEA = 0;
    private final int CLEAR = 1, CLOUDY = 2, CLEAR_AND_CLOUDY = 0;
    private final int SAMPLESIZE = 3;
    private final int BIAS = 0, STDDEV = 1, RMS = 2;
    private final int TEMPERATURE = 1, MOISTURE = 2;

    /**
     * data_type 1 (TEMPERATURE) or 2 (MOISTURE) selects which globals updateGraph copies.
     */
    public StatGraph(int data_type) {

        this.data_type = data_type;

        globals = new NarcsGlobals(); // for keeping local copies of user choices

        number_of_x_points = 0; // until data is read
        min_count = 0; // until data is read
        max_count = 100; // until data is read
        min_stat = -10; // until data is read
        max_stat = 10; // until data is read

        data_available = false; // no data yet

        offscreen_image = null; // no image yet

        // One title entry exists so that drawTitle has text before a file is added.
        block_descriptions = new String[1]; // fill
        if (data_type == TEMPERATURE)
            block_descriptions[0] = "Temperature";
        else if (data_type == MOISTURE)
            block_descriptions[0] = "Water Vapor (pct error)";

        fillProfileMatchArray();

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    //------------------------------
    //------ MouseMotionListener interface ------
    //------------------------------

    public void mouseMoved(MouseEvent e) { // not implemented
    }

    //------------------------------
    //------ MouseListener interface ------
    //------------------------------

    public void mouseEntered(MouseEvent e) { // not implemented
    }

    public void mouseExited(MouseEvent e) { // not implemented
    }

    public void mouseClicked(MouseEvent e) { // not implemented
    }

    /**
     * Start and end both take the press point, so the first drag's erase step targets this point.
     */
    public void mousePressed(MouseEvent e) { // record for possibly drawing a segment (dragRect)
        mouse_start_x = e.getX();
        mouse_start_y = e.getY();
        mouse_end_x = e.getX();
        mouse_end_y = e.getY();
    }

    /**
     * In XOR mode, drawing the same rectangle twice restores the background. The old rectangle
     * must therefore be drawn with the previous end point before mouse_end is updated.
     */
    public void mouseDragged(MouseEvent e) // constantly draw and erase rect as cursor grows from start to current x,y
    {
        Graphics g = getGraphics();
        g.setXORMode(getBackground()); // draws to be seen on background, not drawn over

        int width = Math.abs(mouse_start_x - mouse_end_x);
        int height = Math.abs(mouse_start_y - mouse_end_y);
        g.drawRect(Math.min(mouse_start_x, mouse_end_x), Math.min(mouse_start_y, mouse_end_y), width, height); // erase old rectangle

        mouse_end_x = e.getX();
        mouse_end_y = e.getY();
        width = Math.abs(mouse_start_x - mouse_end_x);
        height = Math.abs(mouse_start_y - mouse_end_y);
        g.drawRect(Math.min(mouse_start_x, mouse_end_x), Math.min(mouse_start_y, mouse_end_y), width, height); // draw new rectangle
        g.dispose();
    }

    /**
     * Turns a dragged rectangle into a new time window. Its left and right edges pick the nearest
     * plotted dates, those points' start dates become the global window, and the graph is
     * reloaded.
     */
    public void mouseReleased(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        Graphics g = getGraphics();
        g.setXORMode(getBackground()); // draws to be seen on background, not drawn over

        // Uses the end point of the last drag event, which is the rectangle still on screen.
        // Drawing that same rectangle again in XOR mode removes it.
        int width = Math.abs(mouse_start_x - mouse_end_x);
        int height = Math.abs(mouse_start_y - mouse_end_y);
        g.drawRect(Math.min(mouse_start_x, mouse_end_x), Math.min(mouse_start_y, mouse_end_y), width, height); // erase old rectangle
        g.dispose();

        // A release whose x or y equals the press point is a click or a flat drag, and it selects
        // nothing.
        if (x != mouse_start_x && y != mouse_start_y && data_available) // ignore the release if x or y has not changed, or there are no dates to pick
        {
            int smallest_start_pos = Math.min(mouse_start_x, x);
            int largest_end_pos = Math.max(mouse_start_x, x);

            int nearest_start_idx = -0x8000;     // missing value marker
            int nearest_end_idx = -0x8000;
            int nearest_start_delta = 99999;     // some unachievably high difference from the target
            int nearest_end_delta = 99999;
            // date_positions comes from the last drawGraph call with store_date_info_too true, so
            // it matches the image on the panel. On a tie the leftmost date wins because of the
            // strict <.
            for (int i = 0; i < date_positions.length; i++) // find the dates nearest to the start and end of the selection
            {
                int delta = Math.abs(date_positions[i] - smallest_start_pos);
                if (delta < nearest_start_delta) // this date is nearer to the selection start than any previous one
                {
                    nearest_start_delta = delta;
                    nearest_start_idx = i;
                }
                delta = Math.abs(date_positions[i] - largest_end_pos);
                if (delta < nearest_end_delta) // this date is nearer to the selection end than any previous one
                {
                    nearest_end_delta = delta;
                    nearest_end_idx = i;
                }
            }

            int startdate_idx = Math.max(nearest_start_idx, 0); // keep indices inside the date array
            int enddate_idx = Math.min(nearest_end_idx, date_positions.length - 1); // same

            // current_dates holds the first day of each x point, so in week or month mode the
            // stored window starts at a week or month start.
            globals.setCurrentStartDate(current_dates[startdate_idx]);
            globals.setCurrentEndDate(current_dates[enddate_idx]);

            newTimeWindow(); // display will be updated - this is based on globals, so don't need to pass vars

        }
    }

    /**
     * Keeps width and height for the off-screen image and redraws it at the new size. When the
     * panel is not visible, the old image stays until updateGraph rebuilds it.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        this.width = width;
        this.height = height;

        setPreferredSize(new Dimension(width, height));

        if (isVisible())
        {
            offscreen_image = createImage(width, height); // FRAME size
            Graphics2D offscreen_g = (Graphics2D) offscreen_image.getGraphics();
            // true stores date_positions, which mouse selections need in order to match this
            // image.
            drawGraph(offscreen_g, 0, 0, width, height, true);
            offscreen_g.dispose();
            Graphics screen = getGraphics();
            paintComponent(screen); // display new image, bounds have changed
            screen.dispose();
        }
    }

    //------------------------------
    //----- JComponent Methods ------
    //------------------------------

    public void paintComponent(Graphics g) { // called whenever drawn, shows the stored image
        // Nothing is shown until setBounds or updateGraph has created the image.
        if (isShowing() && offscreen_image != null) {
            g.drawImage(offscreen_image, 0, 0, width, height, this);
        }
    }

    //------------------------------
    //----- New Methods ------
    //------------------------------

    public void drawGraph(Graphics2D g, int x, int y, int width, int height) // create complete graph for display in given graphics context at given location with given size, without storing date positions
    {
        drawGraph(g, x, y, width, height, false);
    }

    /**
     * Layout example for 800 x 600 with a 5 px border all round: title 30 px, y axis 79 px wide,
     * plot 711 x 476, and an 84 px x axis below the plot.
     */
    public void drawGraph(Graphics2D g, int x, int y, int width, int height, boolean store_date_info_too) { // create complete graph for display in given graphics context at given location with given size
        g.setColor(Color.white);
        g.fillRect(x, y, width, height); // erase old image if exists

        int border_width = 5;
        int title_height = (int) (height * 0.05f);
        int yaxis_width = (int) ((width - border_width * 2) * 0.10f);
        int graph_width = width - border_width * 2 - yaxis_width;
        int graph_and_axis_height = height - border_width * 2 - title_height;
        int xaxis_height = (int) (graph_and_axis_height * 0.15f);
        int graph_height = height - border_width * 2 - title_height - xaxis_height; // a smaller version to accommodate the x-axis as well as the data area

        int yaxis_height = graph_height;
        int xaxis_width = graph_width;

        int yaxis_x = x + border_width;
        int yaxis_y = y + border_width + title_height;
        int xaxis_x = x + border_width + yaxis_width;
        int xaxis_y = y + border_width + title_height + graph_height;
        int dataplot_x = xaxis_x;
        int dataplot_y = yaxis_y;

        // With a single x point this is a float division by zero. 0 * Infinity is NaN and (int)
        // NaN is 0, so the one point sits at the left edge.
        float x_space = (float) graph_width / (number_of_x_points - 1);    // spacing between x points
        date_x_locations = new int[number_of_x_points]; // x point for each day
        for (int i = 0; i < number_of_x_points; i++)      // fill positions of dates for graphing
            date_x_locations[i] = (int) (i * x_space);        // set coords based on pixel size (i.e. not on any actual data)

        // Calls drawing into other contexts pass false, so the panel's mouse mapping stays tied to
        // its own image.
        if (store_date_info_too) // only when drawing the panel's own image - positions are used for mouse selections
        {
            // Mouse events arrive in panel coordinates, while date_x_locations are relative to the
            // plot's left edge, hence the added border and y-axis width.
            date_positions = new int[number_of_x_points];     // x point for each day - offset by border_width and yaxis_width for display
            for (int i = 0; i < number_of_x_points; i++)      // fill positions of dates for display
                date_positions[i] = date_x_locations[i] + border_width + yaxis_width;          // set coords based on pixel size (i.e. not on any actual data)
        }

        drawTitle(g, x, y, width, title_height);
        // The plot is drawn first. drawMainGraph ends with setClip(null), so the axes outside the
        // plot area are not clipped.
        drawMainGraph(g, dataplot_x, dataplot_y, graph_width, graph_height);
        drawYAxis(g, yaxis_x, yaxis_y, yaxis_width, yaxis_height);
        drawXAxis(g, xaxis_x, xaxis_y, xaxis_width, xaxis_height);
    }

    private void drawTitle(Graphics2D g, int x, int y, int width, int height)
    {
        FontMetrics metrics = g.getFontMetrics();
        int font_size = 25;
        boolean ok = false;
        // The font shrinks from 24 down to at least 5, and 5 is used even if the title still does
        // not fit. The title must fit within height - 2 and width - 4.
        while (!ok && font_size > 5) {
            font_size--; // precheck allows start of 25, but from there assume need to go smaller
            g.setFont(new Font("Serif", Font.PLAIN, font_size));
            metrics = g.getFontMetrics();

            ok = true;
            if (metrics.getHeight() >= height - 2 || metrics.stringWidth(block_descriptions[current_block]) >= width - 4)
                ok = false;
        }

        int title_x = x + (width - metrics.stringWidth(block_descriptions[current_block])) / 2;
        // The baseline sits 2 px above the bottom of the title band.
        int title_y = y + (height) - 2;

        if (data_available)
            g.setColor(Color.black);
        else
            g.setColor(Color.gray);
        g.drawString(block_descriptions[current_block], title_x, title_y);
    }

    /**
     * Splits the axis width into columns, left to right: sample title, stat title, sample values,
     * stat values. With both shown they take 10%, 10%, 40% and 40%. The ticks of both scales sit
     * on the right edge.
     */
    private void drawYAxis(Graphics2D g, int x, int y, int width, int height) {

        boolean show_stats = (show_bias || show_stddev || show_rms);
        int stat_label_width = 0, stat_value_width = 0, sample_label_width = 0, sample_value_width = 0;
        if (show_stats && show_samplesize) {
            sample_label_width = (int) (width * 0.10f);
            stat_label_width = (int) (width * 0.10f);
            sample_value_width = (int) (width * 0.40f);
            stat_value_width = (int) (width * 0.40f);
        } else if (show_samplesize) {
            sample_label_width = (int) (width * 0.20f);
            sample_value_width = width - sample_label_width;
        } else {
            stat_label_width = (int) (width * 0.20f);
            stat_value_width = width - stat_label_width;
        }

        // For this case the else branch above has already given the stat columns their widths.
        if (!show_stats && !show_samplesize) // if showing none, pretend showing stats
            show_stats = true;

        String stat_title = "";
        String sample_title = "";
        String[] stat_labels = new String[0];
        String[] sample_labels = new String[0];

        if (show_stats) {
            // stat title lists the shown stats, separated by slashes
            stat_title = "";
            if (show_rms)
                stat_title += " RMS /";
            if (show_stddev)
                stat_title += " STD DEV /";
            if (show_bias)
                stat_title += " BIAS /";
            // E.g. with all three selected, " RMS / STD DEV / BIAS /" becomes "RMS / STD DEV /
            // BIAS". An empty title is left as it is.
            if (stat_title.length() > 2)
                stat_title = stat_title.substring(0, stat_title.length() - 2).trim();

            // Ticks fall at 0, 25, 50, 75 and 100% of the range, truncated to one decimal: min -4
            // and max 4 give -4.0, -2.0, 0.0, 2.0, 4.0.
            stat_labels = new String[5];    // always 5 labels
            stat_labels[0] = "" + oneDigit(min_stat);
            stat_labels[1] = "" + oneDigit((min_stat + ((max_stat - min_stat) * 0.25f)));
            stat_labels[2] = "" + oneDigit((min_stat + ((max_stat - min_stat) * 0.50f)));
            stat_labels[3] = "" + oneDigit((min_stat + ((max_stat - min_stat) * 0.75f)));
            stat_labels[4] = "" + oneDigit(max_stat);
        }

        if (show_samplesize) {
            sample_title = "SAMPLE SIZE";

            sample_labels = new String[5];    // always 5 labels
            sample_labels[0] = "" + min_count;
            // The int labels truncate: min 0 and max 90 give 0, 22, 45, 67, 90.
            sample_labels[1] = "" + (min_count + (int) ((max_count - min_count) * 0.25f));
            sample_labels[2] = "" + (min_count + ((max_count - min_count) / 2));
            sample_labels[3] = "" + (min_count + (int) ((max_count - min_count) * 0.75f));
            sample_labels[4] = "" + max_count;
        }

        FontMetrics metrics = g.getFontMetrics();
        int font_size = 25;
        boolean ok = false;
        while (!ok && font_size > 5) {
            ok = true;
            font_size--; // precheck allows start of 25, but from there assume need to go smaller
            g.setFont(new Font("SansSerif", Font.PLAIN, font_size));
            metrics = g.getFontMetrics();

            if (show_stats) {
                // The title is drawn one character per line, so its full height is the line height
                // times the character count.
                if (metrics.getHeight() * stat_title.length() > height - 4)
                    ok = false;

                if (metrics.stringWidth("M") > stat_label_width) // check width of a wide character
                    ok = false;

                for (int i = 0; i < stat_labels.length; i++)
                    if (metrics.stringWidth(stat_labels[i]) > stat_value_width)
                        ok = false;

            }

            if (show_samplesize) {
                if (metrics.getHeight() * sample_title.length() > height - 4)
                    ok = false;

                if (metrics.stringWidth("M") > sample_label_width) // check width of a wide character
                    ok = false;

                for (int i = 0; i < sample_labels.length; i++)
                    if (metrics.stringWidth(sample_labels[i]) > sample_value_width)
                        ok = false;
            }
        }

        if (show_samplesize) {
            if (data_available)
                g.setColor(Color.black);
            else
                g.setColor(Color.gray);

            int label_x = 0, label_y = 0;
            int start_x = x;
            int start_y = y;
            int middle_x = x + sample_label_width + stat_label_width;

            for (int i = 0; i < sample_title.length(); i++) {
                char cur_char = sample_title.charAt(i);

                label_x = start_x + (metrics.stringWidth("M") - metrics.stringWidth("" + cur_char) / 2);
                label_y = start_y + ((height / 2) - ((metrics.getHeight() * sample_title.length()) / 2)) +   // place middle
                        ((i * metrics.getHeight())) + metrics.getAscent();                           // one letter per line

                g.drawString("" + cur_char, label_x, label_y);
            }

            for (int i = 0; i < sample_labels.length; i++) {
                int xpos = (x + width) - 2;
                // i = 0 is at the bottom (y + height) and the last label at the top, matching
                // getY, where the minimum maps to the bottom.
                int ypos = (y + (height) - (int) (((float) i / (float) ((sample_labels.length - 1))) * height));
                g.drawLine(xpos, ypos, xpos + 2, ypos);

                label_x = middle_x + (sample_value_width - metrics.stringWidth(sample_labels[i])); // right-align value
                label_y = ypos + (metrics.getAscent() / 2);                                      // make centered on tick
                g.drawString(sample_labels[i], label_x, label_y);

            }
        }

        if (show_stats) {
            if (data_available)
                g.setColor(Color.black);
            else
                g.setColor(Color.gray);

            int label_x = 0, label_y = 0;
            int start_x = x + sample_label_width;
            int start_y = y;
            int middle_x = x + sample_label_width + stat_label_width + sample_value_width;

            for (int i = 0; i < stat_title.length(); i++) {
                char cur_char = stat_title.charAt(i);

                label_x = start_x + (metrics.stringWidth("M") - metrics.stringWidth("" + cur_char) / 2);
                label_y = start_y + ((height / 2) - ((metrics.getHeight() * stat_title.length()) / 2)) +   // place middle
                        ((i * metrics.getHeight())) + metrics.getAscent();                           // one letter per line

                g.drawString("" + cur_char, label_x, label_y);
            }

            for (int i = 0; i < stat_labels.length; i++) {
                int xpos = (x + width) - 2;
                int ypos = (y + (height) - (int) (((float) i / (float) ((stat_labels.length - 1))) * height));
                g.drawLine(xpos, ypos, xpos + 2, ypos);

                label_x = middle_x + (stat_value_width - metrics.stringWidth(stat_labels[i])); // right-align value
                label_y = ypos + (metrics.getAscent() / 2);                                  // make centered on tick
                g.drawString(stat_labels[i], label_x, label_y);

            }
        }
    }

    private void drawXAxis(Graphics2D g, int x, int y, int width, int height) // draws rotated date labels and ticks
    {
        g.setColor(Color.black);

        FontMetrics metrics = g.getFontMetrics();
        int font_size = 25;
        boolean ok = false;
        while (!ok && font_size > 5) {
            font_size--; // precheck allows start of 25, but from there assume need to go smaller
            g.setFont(new Font("SansSerif", Font.PLAIN, font_size));
            metrics = g.getFontMetrics();
            ok = true;

            for (int i = 0; i < number_of_x_points; i++)
                if (metrics.stringWidth(date_string[i]) > height - 10) // rotated labels must fit in the axis height
                    ok = false;

        } // font is now small enough to fit

        Font old_font = g.getFont();                                   // save original
        // Rotating by -90 degrees makes the labels read from bottom to top.
        g.setFont(old_font.deriveFont(AffineTransform.getRotateInstance(-Math.PI / 2))); // get rotated version

        int next_x_end = -999;      // big enough to be out of way on first pass
        for (int i = 0; i < number_of_x_points; i++) {
            int tick_x = x + date_x_locations[i];
            // The text runs upward from this point, so its top end sits 7 px below the axis line,
            // just past the 5 px tick. The metrics come from the unrotated font, so stringWidth
            // gives the label's vertical extent.
            int label_y = y + 7 + metrics.stringWidth(date_string[i]); // rotated 90 degrees, the BASELINE is width - set this beyond end of string
            int label_x = tick_x + (metrics.getAscent() / 2);    // center string beside tick

            // Labels are thinned so each drawn label starts past the previous drawn one's ascent.
            // Ticks are drawn for every point.
            if (label_x > next_x_end) // skip labels that would overlap the previous one
            {
                g.drawString(date_string[i], label_x, label_y);
                next_x_end = label_x + metrics.getAscent();
            }
            g.drawLine(tick_x, y, tick_x, y + 5); // tick
        }

        g.setFont(old_font); // set back to normal
    }

    /**
     * Sample-size profiles are scaled by the count range and the other stats by the stat range,
     * both over the full plot height.
     */
    private void drawMainGraph(Graphics2D g, int x, int y, int width, int height) {
        if (data_available)
            g.setColor(Color.black);
        else
            g.setColor(Color.gray);
        g.drawRect(x, y, width - 1, height - 1);

        g.setClip(x, y, width, height); // make sure big things won't run off the graph area

        if (data_available) {
            Stroke orig_stroke = g.getStroke(); // store original stroke

            for (int subgroup = 0; subgroup < num_subgroups; subgroup++)
            {
                for (int i = 0; i < 27; i++) // i == profile
                {
                    for (int stat_index = 0; stat_index < 4; stat_index++)
                    {
                        if (show_profile[subgroup][i][stat_index] && data_profile[subgroup][i][stat_index] != null)
                            plotDataProfile(g, x, y, width, height, data_profile[subgroup][i][stat_index]);
                    }
                }
            }

            // The dashed zero line follows the stat range only. findMinMax in auto mode always
            // keeps 0 inside that range.
            if (show_bias || show_stddev || show_rms) {
                g.setColor(Color.gray);

                int dash_width = 2;
                float[] dash_pattern = new float[1];
                dash_pattern[0] = 5;
                BasicStroke stroke = new BasicStroke(dash_width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, dash_pattern[0], dash_pattern, 0);
                g.setStroke(stroke);

                int zero_height = y + getY(0, min_stat, max_stat, height);

                g.drawLine(x, zero_height, x + (width), zero_height); // dashed zero line

                g.setStroke(orig_stroke);
            }
        }

        g.setClip(null); // turn it back off
    }

    /**
     * Draws one series as polylines broken at missing points, with optional dots at each present
     * point.
     */
    private void plotDataProfile(Graphics2D g, int x, int y, int width, int height, NarcsDataProfile data_profile) {
        Stroke orig_stroke = g.getStroke(); // store original stroke

        int group = data_profile.getGroupNumber();
        int data_type = data_profile.getDataType();
        int stat_type = data_profile.getStatType();
        Color color = globals.getSubgroupColor(group);

        int linethickness = globals.getSubgroupLineThickness(group, data_type, stat_type);
        // E.g. a 476 px plot gives 2.
        if (linethickness == 0) // not yet defined: derive from graph height
            linethickness = height / 200;

        int linestyle = globals.getSubgroupLineStyle(group, data_type, stat_type);
        globals.setLineStyle(g, linestyle, linethickness);

        // This is the dot radius: thickness 8 gives 10, and anything up to 3 gives 4. Dots are 2 *
        // datapointsize across.
        int datapointsize = Math.max((int) (linethickness + (linethickness / 4f)), 4);  // use 4 if less so always at least that big

        boolean dot_flag = globals.getShowDataPoints();

        float use_min_stat = min_stat, use_max_stat = max_stat;
        if (stat_type == SAMPLESIZE) {
            use_min_stat = min_count;
            use_max_stat = max_count;
        }

        Vector allpolylines = new Vector();
        Vector polyline = new Vector();

        g.setColor(color);
        for (int i = 0; i < number_of_x_points; i++) {
            int xpos = -0x8000, ypos = -0x8000;

            float data_value = data_profile.getValue(i);
            // With ignore_extreme_values, anything outside the current axis range is left
            // unplotted, which also drops the -0x8000 marker unless the range reaches it. Without
            // it, only the marker is skipped, and out-of-range values run off the clipped plot.
            if (ignore_extreme_values) {
                if (data_value >= use_min_stat && data_value <= use_max_stat) { // values outside the range are treated as missing
                    ypos = y + getY(data_value, use_min_stat, use_max_stat, height);
                }
            } else if (data_value != -0x8000) {
                ypos = y + getY(data_value, use_min_stat, use_max_stat, height);
            }

            xpos = x + date_x_locations[i];

            // A gap closes the current polyline. Consecutive gaps add empty polylines, which are
            // drawn with 0 points and show nothing.
            if (xpos == -0x8000 || ypos == -0x8000) // no data for this x point - end the current line and continue with the dots
            {
                allpolylines.add(polyline);
                polyline = new Vector();
            } else {
                if (dot_flag)
                    g.fillOval(xpos - datapointsize, ypos - datapointsize, 2 * datapointsize, 2 * datapointsize);

                polyline.add(new Point(xpos, ypos));
            }
        }
        allpolylines.add(polyline);

        for (int k = 0; k < allpolylines.size(); k++) {
            polyline = (Vector) allpolylines.elementAt(k);
            int[] xPoints = new int[polyline.size()];
            int[] yPoints = new int[polyline.size()];
            for (int i = 0; i < polyline.size(); i++) {
                Point pnt = (Point) polyline.elementAt(i);
                xPoints[i] = pnt.x;
                yPoints[i] = pnt.y;
            }
            g.drawPolyline(xPoints, yPoints, polyline.size());
        }
        g.setStroke(orig_stroke);
    }

    /**
     * Lists each subgroup with at least one shown profile, in subgroup order and in the subgroup's
     * colour. The font shrinks until three line heights per listed subgroup fit the height and
     * each name fits the width.
     */
    public void drawLegend(Graphics2D g, int x, int y, int width, int height) {
        g.setColor(Color.white);                                      // clear background so this can be called separately
        g.fillRect(x, y, width, height);

        boolean[] used_flag = new boolean[num_subgroups];
        int used_count = 0;
        for (int subgroup = 0; subgroup < num_subgroups; subgroup++) {
            used_flag[subgroup] = false;

            for (int j = 0; j < 27; j++) {
                for (int stat_index = 0; stat_index < 4; stat_index++) {
                    if (show_profile[subgroup][j][stat_index])
                        used_flag[subgroup] = true;
                }
            }

            if (used_flag[subgroup])
                used_count++;
        }

        FontMetrics metrics = g.getFontMetrics();
        int font_size = 25;
        boolean ok = false;
        while (!ok && font_size > 5) {
            font_size--; // precheck allows start of 25, but from there assume need to go smaller
            g.setFont(new Font("SansSerif", Font.PLAIN, font_size));
            metrics = g.getFontMetrics();

            if (metrics.getHeight() * 3 * used_count < height) // enough vertical room, now check horizontal
            {
                ok = true;
                for (int i = 0; i < num_subgroups; i++) {
                    if (used_flag[i] && metrics.stringWidth(subgroup_names[i]) >= width)
                        ok = false;
                }
            }
        }

        int string_x = x + 2;
        // The first baseline falls 5% down the height plus one line height.
        int string_y = y + (int) (height * 0.05f);
        for (int i = 0; i < num_subgroups; i++) {
            if (used_flag[i]) {
                string_y += (metrics.getHeight());      // new line on each pass

                g.setColor(globals.getSubgroupColor(i));
                g.drawString(subgroup_names[i], string_x, string_y);
            }
        }
    }

    /**
     * Each block sits at its own file offset, so changing it invalidates every loaded profile.
     * newTimeWindow clears them all and reloads.
     */
    public void newDataLevel(int new_data_level) // called by a new data block (altitude) choice
    {
        current_block = new_data_level;

        newTimeWindow();
    }

    /**
     * Order matters: profiles are cleared first so readData rebuilds them all, and the date
     * intervals are recomputed before updateGraph reads, because combining uses
     * from_record/to_record. dates must already have been set by addFileInfo.
     */
    public void newTimeWindow() // called when the user chooses a new time window
    {
        data_available = false;                                                 // so nothing is plotted

        for (int i = 0; i < num_subgroups; i++) // i == subgroup
        {
            for (int j = 0; j < 27; j++) // j == profile
            {
                for (int stat_index = 0; stat_index < 4; stat_index++) {
                    data_profile[i][j][stat_index] = null; // data missing now
                }
            }
        }

        calculateDateIntervals();

        updateGraph();                                                  // display will be updated at proper time
    }

    /**
     * Clears the loaded data without recomputing or redrawing. The next updateGraph reloads
     * whatever is shown.
     */
    public void removeProfiles() {
        data_available = false;                                                 // so nothing is plotted

        for (int i = 0; i < num_subgroups; i++) // i == subgroup
        {
            for (int j = 0; j < 27; j++) // j == profile
            {
                for (int stat_index = 0; stat_index < 4; stat_index++) {
                    data_profile[i][j][stat_index] = null; // data missing now
                }
            }
        }
    }

    /**
     * Only null slots are read, so a preference change loads newly shown profiles and keeps those
     * already loaded.
     */
    public void updateGraph() // resets local copies of globals and updates the display after preferences have changed
    {
        show_bias = globals.getShowBias();
        show_stddev = globals.getShowStdDev();
        show_rms = globals.getShowRMS();
        show_samplesize = globals.getShowSampleSize();

        if (data_type == TEMPERATURE) {
            min_max_option = globals.getTempMinMaxOption();
            default_min = globals.getTempDefaultMin();
            default_max = globals.getTempDefaultMax();
            manual_min = globals.getTempManualMin();
            manual_max = globals.getTempManualMax();
            ignore_extreme_values = globals.getTempIgnoreExtremes();
        } else if (data_type == MOISTURE) {
            min_max_option = globals.getWvapMinMaxOption();
            default_min = globals.getWvapDefaultMin();
            default_max = globals.getWvapDefaultMax();
            manual_min = globals.getWvapManualMin();
            manual_max = globals.getWvapManualMax();
            ignore_extreme_values = globals.getWvapIgnoreExtremes();
        }

        if (file_name != null)  // false if no data has been added
            readData();

        // If reading failed, the stored image is left as it was.
        if (data_available)
        {
            findMinMax(); // capture min/max stat info

            // The image is rebuilt only when the panel is visible and laid out. Otherwise the next
            // setBounds draws it.
            if (isVisible() && isValid()) {
                offscreen_image = createImage(width, height); // FRAME size
                Graphics2D offscreen_g = (Graphics2D) offscreen_image.getGraphics(); // memory image graphics context
                drawGraph(offscreen_g, 0, 0, width, height, true);
                offscreen_g.dispose();
                Graphics screen = getGraphics();
                paintComponent(screen); // display new image, data set has changed
                screen.dispose();
            }
        }
    }

    /**
     * Resets every show flag and loaded profile and returns to block 0, but reads and draws
     * nothing. Date intervals are computed only by newTimeWindow or drawBackgroundImage.
     */
    public void addFileInfo(String file_name, int[] block_offsets, String[] block_descriptions, int num_days, int[] dates, int num_subgroups, String[] subgroup_names) { // called when a user adds data
        this.file_name = file_name;
        this.block_offsets = block_offsets;
        this.block_descriptions = block_descriptions;
        this.num_days = num_days;
        this.dates = dates;
        this.num_subgroups = num_subgroups;
        this.subgroup_names = subgroup_names;

        show_profile = new boolean[num_subgroups][27][4];
        data_profile = new NarcsDataProfile[num_subgroups][27][4];
        for (int i = 0; i < num_subgroups; i++) // i == subgroup
        {
            for (int j = 0; j < 27; j++) // j == profile
            {
                for (int stat_index = 0; stat_index < 4; stat_index++) {
                    show_profile[i][j][stat_index] = false;   // nothing shown yet
                    data_profile[i][j][stat_index] = null;    // filled later
                }
            }
        }

        current_block = 0;   // start with first any time a new file is opened
    }

    //------------------------------
    //---------- Local Methods ---------
    //------------------------------

    private void readData() {
        DataInputStream inputstream = null;
        try {
            // Runs before reading so the loops below know which profiles to load. It reads
            // show_bias and the other show flags, so those must already be copied from globals.
            determineWhichProfilesToShow(); // comes from settings

            // This name is looked up as a class-path resource next to this class instead of on
            // disk.
            if (file_name.equals("narcs_default.dat")) // use a known resource
            {
                inputstream = new DataInputStream(getClass().getResourceAsStream(file_name));
            } else if (file_name.endsWith(".gz")) // gzip'ed file
            {
                inputstream = new DataInputStream(new GZIPInputStream(new FileInputStream(file_name)));
            } else // vanilla file
            {
                inputstream = new DataInputStream(new FileInputStream(file_name));
            }

            // For .gz files the skip happens after GZIPInputStream has inflated the data, so
            // offsets count bytes of the uncompressed stream. From here on, each subgroup holds 27
            // file profiles, and each file profile holds four fields (count, bias, stddev, rms) of
            // num_days big-endian ints.
            inputstream.skipBytes(block_offsets[current_block]); // move to proper offset in file

            for (int cur_subgroup = 0; cur_subgroup < num_subgroups; cur_subgroup++)
            {
                boolean need_this_set = false; // true if any shown profile of this subgroup still needs data
                for (int i = 0; i < 27; i++) // i == profile
                {
                    for (int stat_index = 0; stat_index < 4; stat_index++) {
                        if (show_profile[cur_subgroup][i][stat_index] && data_profile[cur_subgroup][i][stat_index] == null)
                            need_this_set = true;
                    }
                }

                if (!need_this_set) // no data needs to be read
                {
                    // Skips the whole subgroup, e.g. 30 days skip 12960 bytes. Every skip size
                    // here must match the read sizes below, or the following subgroups are read
                    // out of alignment.
                    inputstream.skipBytes(432 * num_days); // 27 profiles, 4 fields, 4 bytes per day
                } else {
                    float[][][] stat_count = new float[num_days][27][4];      // [day][profile][stat]
                    boolean[][] day_used = new boolean[num_days][27];
                    for (int i = 0; i < num_days; i++) // i == record num
                    {
                        for (int j = 0; j < 27; j++) // j == profile
                        {
                            for (int stat_index = 0; stat_index < 4; stat_index++) {
                                stat_count[i][j][stat_index] = 0;
                                day_used[i][j] = false;
                            }
                        }
                    }

                    for (int old_profile = 0; old_profile < 27; old_profile++) // each profile stored in the file
                    {
                        boolean need_this = false; // if no shown profile needs this file profile, it can be skipped
                        for (int j = 0; j < 27; j++) // j == profile
                        {
                            for (int stat_index = 0; stat_index < 4; stat_index++) {
                                if (profile_match_array[j][old_profile] && show_profile[cur_subgroup][j][stat_index] && data_profile[cur_subgroup][j][stat_index] == null)
                                    need_this = true;
                            }
                        }

                        if (!need_this) // no data needs to be read
                        {
                            // Skips four fields of num_days ints each, the same bytes the else
                            // branch reads, so the stream stays aligned with the next file
                            // profile.
                            inputstream.skipBytes(4 * num_days * 4);
                        } else
                        {
                            // The four fields of one file profile are stored one after another,
                            // each covering all days. They are buffered whole and then read in
                            // parallel, one day at a time.
                            byte[] temp_buffer = new byte[num_days * 4]; // read a whole field at once
                            inputstream.readFully(temp_buffer);
                            DataInputStream count_in = new DataInputStream(new ByteArrayInputStream(temp_buffer));
                            temp_buffer = new byte[num_days * 4];
                            inputstream.readFully(temp_buffer);
                            DataInputStream bias_in = new DataInputStream(new ByteArrayInputStream(temp_buffer));
                            temp_buffer = new byte[num_days * 4];
                            inputstream.readFully(temp_buffer);
                            DataInputStream stddev_in = new DataInputStream(new ByteArrayInputStream(temp_buffer));
                            temp_buffer = new byte[num_days * 4];
                            inputstream.readFully(temp_buffer);
                            DataInputStream rms_in = new DataInputStream(new ByteArrayInputStream(temp_buffer));

                            for (int i = 0; i < num_days; i++) // for each day (i.e. record) in this data block
                            {
                                float count = count_in.readInt();
                                // Stats are stored as ints scaled by 1000, e.g. 1234 becomes
                                // 1.234. The count is stored unscaled.
                                float bias = bias_in.readInt() / 1000f;
                                float stddev = stddev_in.readInt() / 1000f;
                                float rms = rms_in.readInt() / 1000f;

                                // A missing day adds nothing, so day_used stays false unless
                                // another matching file profile supplies that day.
                                if (count != -0x8000) // skip missing values
                                {
                                    for (int j = 0; j < 27; j++) // for each possible profile that could appear this day
                                    {
                                        // True when any of the four stats of shown profile j is
                                        // selected, since all four stats of a profile are
                                        // accumulated together.
                                        boolean show_any = false; // does the user want ANY of these profiles showing?
                                        for (int stat_index = 0; stat_index < 4; stat_index++)
                                            if (show_profile[cur_subgroup][j][stat_index] || show_profile[cur_subgroup][j][BIAS] || show_profile[cur_subgroup][j][STDDEV] || show_profile[cur_subgroup][j][RMS])
                                                show_any = true;

                                        // The SAMPLESIZE slot acts as the "already built" flag.
                                        // All four NarcsDataProfiles of a profile are created
                                        // together below, so if one already exists, this file data
                                        // is not summed into it again.
                                        if (profile_match_array[j][old_profile] && show_any && data_profile[cur_subgroup][j][SAMPLESIZE] == null) // don't bother totalling if no data is needed for a selected stat
                                        {
                                            // Stats are summed as count times value so that the
                                            // later division gives a count-weighted mean: counts
                                            // 10 and 30 with bias 1.0 and 2.0 give (10 + 60) / 40
                                            // = 1.75.
                                            stat_count[i][j][SAMPLESIZE] += count;      // increase size
                                            stat_count[i][j][BIAS] += count * bias;     // weighted by sample size, divided by total size below
                                            stat_count[i][j][STDDEV] += count * stddev;
                                            stat_count[i][j][RMS] += count * rms;
                                            day_used[i][j] = true;
                                        }
                                    }
                                }
                            }
                            count_in.close();
                            bias_in.close();
                            stddev_in.close();
                            rms_in.close();
                        }
                    }

                    for (int i = 0; i < num_days; i++) // divide weighted stats by total sample size, one day at a time
                    {
                        for (int j = 0; j < 27; j++) // for each possible profile that could appear this day
                        {
                            // A day whose summed count is 0 keeps its sums of zero products, so
                            // its stats stay 0 instead of being divided.
                            if (stat_count[i][j][SAMPLESIZE] != -0x8000 && stat_count[i][j][SAMPLESIZE] != 0) // don't divide by 0!
                            {
                                stat_count[i][j][BIAS] = stat_count[i][j][BIAS] / stat_count[i][j][SAMPLESIZE];
                                stat_count[i][j][STDDEV] = stat_count[i][j][STDDEV] / stat_count[i][j][SAMPLESIZE];
                                stat_count[i][j][RMS] = stat_count[i][j][RMS] / stat_count[i][j][SAMPLESIZE];
                            }
                        }
                    }

                    for (int i = 0; i < num_days; i++) // mark unused entries as missing
                    {
                        for (int j = 0; j < 27; j++) // for each possible profile that could appear this day
                        {
                            // This runs after the division and overwrites whatever is there. The
                            // combine methods treat -0x8000 as no data.
                            if (!day_used[i][j]) // this profile was never used this date: set it to missing
                            {
                                stat_count[i][j][BIAS] = -0x8000;
                                stat_count[i][j][STDDEV] = -0x8000;
                                stat_count[i][j][RMS] = -0x8000;
                                stat_count[i][j][SAMPLESIZE] = -0x8000;
                            }
                        }
                    }

                    for (int i = 0; i < 27; i++) // i == profile
                    {
                        boolean show_any = false; // check if ANY stat of this profile is shown
                        for (int stat_index = 0; stat_index < 4; stat_index++)
                            if (show_profile[cur_subgroup][i][stat_index] || show_profile[cur_subgroup][i][BIAS] || show_profile[cur_subgroup][i][STDDEV] || show_profile[cur_subgroup][i][RMS])
                                show_any = true;

                        // Profiles built in an earlier call are kept and only newly shown ones are
                        // filled. This is why callers that change the time window null
                        // data_profile first.
                        if (show_any && data_profile[cur_subgroup][i][SAMPLESIZE] == null) {
                            float[] daily_samplesize = new float[num_days];
                            for (int k = 0; k < num_days; k++)
                                daily_samplesize[k] = stat_count[k][i][SAMPLESIZE]; // only samplesizes combine on their own - the stats need the samplesizes on each day too
                            // Collapses the daily series to one value per x point using
                            // from_record/to_record. calculateDateIntervals must therefore have
                            // run for the current window before this.
                            float[] resized_samples = combineCounts(daily_samplesize);

                            Color combined_color = globals.getSubgroupColor(cur_subgroup);

                            int[] itypes = getProfileTypes(i);
                            int QC_type = itypes[0];
                            int terr_type = itypes[1];
                            int cloud_type = itypes[2];

                            data_profile[cur_subgroup][i][SAMPLESIZE] = new NarcsDataProfile(resized_samples, combined_color, cur_subgroup, i, SAMPLESIZE, QC_type, terr_type, cloud_type, subgroup_names[cur_subgroup]);

                            // k runs over BIAS, STDDEV and RMS (0 to 2). SAMPLESIZE (3) was built
                            // just above.
                            for (int k = 0; k < 3; k++) {
                                float[] daily_stat = new float[num_days]; // new each time: can't simply fill the value
                                for (int m = 0; m < num_days; m++)
                                    daily_stat[m] = stat_count[m][i][k];
                                // Each day's stat is weighted by that day's total count, so a week
                                // or month value is a count-weighted mean over its days, not a
                                // mean of daily means.
                                float[] resized_stats = combineStats(daily_samplesize, daily_stat);

                                data_profile[cur_subgroup][i][k] = new NarcsDataProfile(resized_stats, combined_color, cur_subgroup, i, k, QC_type, terr_type, cloud_type, subgroup_names[cur_subgroup]);
                            }
                        }
                    }
                }
            }

            // Set only after every subgroup has been read. Any IOException, including EOFException
            // from readFully on a short file, leaves it false, so nothing is plotted.
            data_available = true;
            findMinMax(); // capture min/max stat info
        } catch (IOException e) {
            e.printStackTrace();
            data_available = false; // so nothing is plotted
        } finally {
            try {
                if (inputstream != null)
                    inputstream.close();
            } catch (IOException e) {}
        }
    }

    /**
     * The profile index is qc*9 + terrain*3 + cloud, where 0 means both, QC is 1 passed or 2
     * failed, terrain 1 sea or 2 nonsea, and cloud 1 clear or 2 cloudy. E.g. 13 is passed QC, sea,
     * clear. A slot is shown only if its subgroup and all three choices are enabled and its own
     * stat is selected.
     */
    private void determineWhichProfilesToShow() {
        for (int i = 0; i < num_subgroups; i++) {
            for (int j = 0; j < 27; j++) {
                for (int stat_index = 0; stat_index < 4; stat_index++) {
                    show_profile[i][j][stat_index] = true;              // start true and clear using the globals
                }
            }
        }

        boolean[] show_subgroup = globals.getShowSubGroups();
        boolean[] show_QC = new boolean[3];
        show_QC[PASSED_AND_FAILED_QC] = globals.getShowPassedAndFailedQC();
        show_QC[PASSED_QC] = globals.getShowPassedQC();
        show_QC[FAILED_QC] = globals.getShowFailedQC();
        boolean[] show_TERRAIN = new boolean[3];
        show_TERRAIN[SEA_AND_NONSEA] = globals.getShowSeaAndNonsea();
        show_TERRAIN[SEA] = globals.getShowSea();
        show_TERRAIN[NONSEA] = globals.getShowNonsea();
        boolean[] show_CLOUDY = new boolean[3];
        show_CLOUDY[CLEAR_AND_CLOUDY] = globals.getShowClearAndCloudy();
        show_CLOUDY[CLEAR] = globals.getShowClear();
        show_CLOUDY[CLOUDY] = globals.getShowCloudy();

        for (int subgroup_index = 0; subgroup_index < num_subgroups; subgroup_index++) {
            int profile_index = -1; // 0 will be first

            for (int qc_index = 0; qc_index < 3; qc_index++) {
                for (int terrain_index = 0; terrain_index < 3; terrain_index++) {
                    for (int cloud_index = 0; cloud_index < 3; cloud_index++) {
                        profile_index++;

                        for (int stat_index = 0; stat_index < 4; stat_index++) {
                            if (!show_subgroup[subgroup_index])
                                show_profile[subgroup_index][profile_index][stat_index] = false;
                            else {
                                if (!show_QC[qc_index])
                                    show_profile[subgroup_index][profile_index][stat_index] = false;
                                if (!show_TERRAIN[terrain_index])
                                    show_profile[subgroup_index][profile_index][stat_index] = false;
                                if (!show_CLOUDY[cloud_index])
                                    show_profile[subgroup_index][profile_index][stat_index] = false;
                            }
                        }

                        if (!show_bias)
                            show_profile[subgroup_index][profile_index][BIAS] = false;
                        if (!show_stddev)
                            show_profile[subgroup_index][profile_index][STDDEV] = false;
                        if (!show_rms)
                            show_profile[subgroup_index][profile_index][RMS] = false;
                        if (!show_samplesize)
                            show_profile[subgroup_index][profile_index][SAMPLESIZE] = false;
                    }
                }
            }
        }
    }

    /**
     * Builds the x points for the chosen time window (0 day, 1 week, 2 month).
     * from_record/to_record give the inclusive range of dates indices combined into each point,
     * date_string its axis label, and current_dates its yyyymmdd start. Dates are yyyymmdd ints,
     * e.g. 20040315 is 3/15/04.
     */
    private void calculateDateIntervals() {
        long preferencesStartDate = globals.getCurrentStartDate();
        long preferencesEndDate = globals.getCurrentEndDate();

        // determine index of first date in range
        int start_record_index = dates.length - 1;
        // Moves down to the last date not after the start preference, so the window may begin
        // before it. With dates 20040101, 20040105, 20040110 and start 20040103, index 0 is
        // chosen. This relies on dates being ascending, and it stops at 0 if all dates are later.
        while (start_record_index > 0 && preferencesStartDate < dates[start_record_index])
            start_record_index--;

        // determine index of last date in range
        int end_record_index = 0;
        // Moves up to the first date not before the end preference, stopping at the last index.
        // With the dates above and end 20040107, index 2 (20040110) is chosen.
        while (end_record_index < dates.length - 1 && preferencesEndDate > dates[end_record_index])
            end_record_index++;

        // number of records between start and end, inclusive
        int number_of_dates = end_record_index - start_record_index + 1;

        // number_of_x_points and its arrays are set only in the three branches below. Any other
        // option value leaves those of the previous window.
        if (globals.getTimeWindowOption() == 0) // day
        {
            number_of_x_points = number_of_dates;
            from_record = new int[number_of_x_points];
            to_record = new int[number_of_x_points];
            date_string = new String[number_of_x_points]; // fill with start and end
            current_dates = new int[number_of_x_points];

            for (int i = 0; i < number_of_x_points; i++) // day = each date
            {
                from_record[i] = start_record_index + i;
                to_record[i] = start_record_index + i;

                // E.g. 20040315 gives year 2004, mon 3, day 15.
                int year = dates[start_record_index + i] / 10000;
                int mon = (dates[start_record_index + i] % 10000) / 100;
                int day = dates[start_record_index + i] % 100;

                String yearstr = ("" + (year % 100));
                if ((year % 100) < 10)
                    yearstr = "0" + yearstr; // 4 becomes 04
                date_string[i] = "" + mon + "/" + day + "/" + yearstr;
                current_dates[i] = year * 10000 + mon * 100 + day;
            }
        } else if (globals.getTimeWindowOption() == 1) // week
        {
            // week - from Sunday in range (subtract to nearest sunday) to Saturday in range
            Calendar start_cal = Calendar.getInstance();
            // clear() zeroes the time-of-day fields, so the before/after tests below compare whole
            // days. Calendar months are zero-based, hence the - 1.
            start_cal.clear(); // ensure calendar is initialized at ALL
            start_cal.set(dates[start_record_index] / 10000, ((dates[start_record_index] % 10000) / 100) - 1, dates[start_record_index] % 100);
            // Weeks run Sunday to Saturday. The first week starts on the Sunday on or before the
            // first date, so its label can precede the first data date.
            while (start_cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                start_cal.add(Calendar.DAY_OF_MONTH, -1);
            }

            Calendar end_cal = Calendar.getInstance();
            end_cal.clear(); // ensure calendar is initialized at ALL
            end_cal.set(dates[end_record_index] / 10000, ((dates[end_record_index] % 10000) / 100) - 1, dates[end_record_index] % 100);
            while (end_cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                end_cal.add(Calendar.DAY_OF_MONTH, 1);
            }

            number_of_x_points = 0;
            // Counting starts at the first date rather than at the Sunday. Stepping 7 days while
            // not after end_cal still gives the same count as the fill loop below. Example: a
            // Wednesday start with two weeks to the Saturday end counts Wed and Wed+7, while
            // Wed+14 is past the end.
            Calendar cur_cal = Calendar.getInstance(); // used for counting
            cur_cal.clear(); // ensure calendar is initialized at ALL
            cur_cal.set(dates[start_record_index] / 10000, ((dates[start_record_index] % 10000) / 100) - 1, dates[start_record_index] % 100);
            while (!cur_cal.after(end_cal)) {
                number_of_x_points++;
                cur_cal.add(Calendar.DAY_OF_MONTH, 7);
            }

            from_record = new int[number_of_x_points];
            to_record = new int[number_of_x_points];
            date_string = new String[number_of_x_points]; // fill with start and end
            current_dates = new int[number_of_x_points];

            Calendar curs_cal = (Calendar) start_cal.clone();
            int point_index = 0;
            while (curs_cal.before(end_cal)) {
                int year = curs_cal.get(Calendar.YEAR);
                int mon = curs_cal.get(Calendar.MONTH) + 1;
                int day = curs_cal.get(Calendar.DAY_OF_MONTH);
                int start_date = year * 10000 + mon * 100 + day;

                String yearstr = ("" + (year % 100));
                if ((year % 100) < 10)
                    yearstr = "0" + yearstr; // 4 becomes 04

                // Together with the 1 day added below, each week advances exactly 7 days.
                curs_cal.add(Calendar.DAY_OF_MONTH, 6); // last day of the week, the starting day is included
                int end_year = curs_cal.get(Calendar.YEAR);
                int end_date = end_year * 10000 + (curs_cal.get(Calendar.MONTH) + 1) * 100 + curs_cal.get(Calendar.DAY_OF_MONTH);

                String end_yearstr = ("" + (end_year % 100));
                if ((end_year % 100) < 10)
                    end_yearstr = "0" + end_yearstr; // 4 becomes 04

                date_string[point_index] = "" + mon + "/" + day + "/" + yearstr; // just include 1st date of week
                current_dates[point_index] = year * 10000 + mon * 100 + day;

                from_record[point_index] = -0x8000; // start nil
                to_record[point_index] = -0x8000; // end nil
                // Scans every date, not just the chosen range, so a week includes all data days
                // from its Sunday to its Saturday. from/to stay -0x8000 when no date falls in it.
                for (int i = 0; i < dates.length; i++) {
                    if (dates[i] >= start_date && dates[i] <= end_date) // find correct in-range start and end dates
                    {
                        if (from_record[point_index] == -0x8000)
                            from_record[point_index] = i;
                        to_record[point_index] = i;
                    }
                }

                point_index++;
                curs_cal.add(Calendar.DAY_OF_MONTH, 1); // advance to the start of the next week
            }
        } else if (globals.getTimeWindowOption() == 2) // month
        {
            // by year/month, so need to walk across year boundaries
            int start_year_month = dates[start_record_index] / 100; // converts to year/month
            // year*100 + month, e.g. 20040315 / 100 = 200403.
            int end_year_month = dates[end_record_index] / 100; // converts to year/month

            if (start_year_month == end_year_month) // all from within one month
            {
                number_of_x_points = 1;
                from_record = new int[number_of_x_points];
                to_record = new int[number_of_x_points];
                from_record[0] = start_record_index;
                to_record[0] = end_record_index;
                date_string = new String[1]; // fill with start
                int tempyear = start_year_month / 100;
                int tempmonth = start_year_month % 100;
                // Same m/yyyy label and first-of-month date as in the multi-month case below.
                date_string[0] = "" + tempmonth + "/" + tempyear;
                current_dates = new int[1];
                current_dates[0] = tempyear * 10000 + tempmonth * 100 + 1;
            } else {

                number_of_x_points = 0;
                // Counts months inclusively, wrapping month 12 to month 1 of the next year: 200411
                // to 200502 gives 4 points.
                int cur_year_month = start_year_month; // go til time for (year_month++) > end
                while (cur_year_month <= end_year_month) {
                    int year = cur_year_month / 100;
                    int month = cur_year_month % 100;
                    month++;
                    if (month > 12) {
                        month = 1;
                        year++;
                    }
                    cur_year_month = year * 100 + month;

                    number_of_x_points++;
                }

                from_record = new int[number_of_x_points];
                to_record = new int[number_of_x_points];
                date_string = new String[number_of_x_points]; // fill with start

                current_dates = new int[number_of_x_points];

                int point_index = 0;
                for (cur_year_month = start_year_month; cur_year_month <= end_year_month; ) {
                    int curyear = cur_year_month / 100;
                    int curmonth = cur_year_month % 100;

                    from_record[point_index] = -0x8000; // start nil
                    to_record[point_index] = -0x8000; // end nil
                    // Unlike the week case, only records inside the chosen range are searched. A
                    // month with no record keeps from/to at -0x8000.
                    for (int i = start_record_index; i <= end_record_index; i++) {
                        if ((dates[i] / 100) == cur_year_month) // find correct in-range start and end dates
                        {
                            if (from_record[point_index] == -0x8000)
                                from_record[point_index] = i;
                            to_record[point_index] = i;
                        }
                    }

                    // Month labels carry the full year, e.g. 3/2004, and current_dates uses the
                    // first day of the month.
                    date_string[point_index] = "" + curmonth + "/" + curyear;
                    current_dates[point_index] = curyear * 10000 + curmonth * 100 + 1;

                    point_index++;
                    curmonth++;
                    if (curmonth > 12) {
                        curmonth = 1;
                        curyear++;
                    }
                    cur_year_month = curyear * 100 + curmonth;
                }
            }
        }
    }

    private float[] combineCounts(float[] old_daily_values) { // combine the daily data to the unit required by the current segment setting
        float[] combined_array = new float[number_of_x_points];
        Arrays.fill(combined_array, 0.0f);
        boolean[] is_set = new boolean[number_of_x_points];
        Arrays.fill(is_set, false);

        for (int xdate = 0; xdate < number_of_x_points; xdate++) // xdate == x point number
        {
            // from_record is -0x8000 for a week or month with no dates, so the dateindex >= 0 test
            // skips the loop and the point becomes missing. Example: daily counts 5, missing, 7 in
            // one week give 12.
            for (int dateindex = from_record[xdate]; dateindex >= 0 && dateindex <= to_record[xdate]; dateindex++) {
                if (old_daily_values[dateindex] != -0x8000) // just ignore the missings, unless ALL are missing
                {
                    combined_array[xdate] += old_daily_values[dateindex];
                    is_set[xdate] = true;
                }
            }
        }

        for (int xdate = 0; xdate < number_of_x_points; xdate++) // xdate == x point number
        {
            if (!is_set[xdate]) {
                combined_array[xdate] = -0x8000;
            }
        }

        return combined_array;
    }

    /**
     * Example: days with counts 10 and 30 and bias 1.0 and 2.0 combine to (10 + 60) / 40 = 1.75.
     * Days with a count of 0 or missing are ignored even if their stat holds a value.
     */
    private float[] combineStats(float[] old_daily_sample_values, float[] old_daily_stat_values) { // weight the stats by the sample size before combining them
        float[] count_totals = new float[number_of_x_points];
        Arrays.fill(count_totals, 0.0f);
        float[] combined_array = new float[number_of_x_points];
        Arrays.fill(combined_array, 0.0f);
        boolean[] is_set = new boolean[number_of_x_points];
        Arrays.fill(is_set, false);

        for (int xdate = 0; xdate < number_of_x_points; xdate++) // xdate == x point number
        {
            for (int dateindex = from_record[xdate]; dateindex >= 0 && dateindex <= to_record[xdate]; dateindex++) {
                if (old_daily_sample_values[dateindex] != -0x8000 && old_daily_sample_values[dateindex] != 0) {
                    count_totals[xdate] += old_daily_sample_values[dateindex];
                    combined_array[xdate] += old_daily_sample_values[dateindex] * old_daily_stat_values[dateindex];
                    is_set[xdate] = true;
                }
            } // just ignore the missings, unless ALL are missing
        }

        for (int xdate = 0; xdate < number_of_x_points; xdate++) // xdate == x point number
        {
            if (count_totals[xdate] != -0x8000 && count_totals[xdate] != 0) {
                combined_array[xdate] /= count_totals[xdate];
            }

            // A point with no usable day is marked missing rather than left at 0, so
            // plotDataProfile breaks the line there.
            if (!is_set[xdate]) {
                combined_array[xdate] = -0x8000;
            }
        }

        return combined_array;
    }

    /**
     * Sample-size option 2 is manual, 1 uses the data maximum with the minimum forced to 0, and
     * any other value takes both ends from the data. The stat option below has the same 1 and 2
     * choices.
     */
    private void findMinMax() {
        if (globals.getSampleSizeMinMaxOption() == 2) // manual
        {
            min_count = globals.getSampleSizeManualMin();
            max_count = globals.getSampleSizeManualMax();
        } else {
            min_count = 9999999;    // as high as it can possibly be
            max_count = -9999999;   // as low as it can possibly be

            for (int cur_subgroup = 0; cur_subgroup < num_subgroups; cur_subgroup++)
            {
                for (int i = 0; i < 27; i++) // i == profile
                {
                    if (show_profile[cur_subgroup][i][SAMPLESIZE] && data_profile[cur_subgroup][i][SAMPLESIZE] != null)
                    {
                        float tempmin = data_profile[cur_subgroup][i][SAMPLESIZE].getMinimumValue(); // min/max for this type
                        float tempmax = data_profile[cur_subgroup][i][SAMPLESIZE].getMaximumValue(); // min/max for this type
                        // Float counts are truncated to int here.
                        min_count = Math.min(min_count, (int) tempmin);
                        max_count = Math.max(max_count, (int) tempmax);
                    }
                }
            }

            if (min_count == 9999999) // no data found - give it some size
                min_count = 0;
            if (max_count == -9999999) // no data found - give it some size
                max_count = 100;

            if (globals.getSampleSizeMinMaxOption() == 1) // bound - overrides all individual profile min/max
                min_count = 0;
        }

        if (min_max_option == 1) // bound
        {
            min_stat = default_min;
            max_stat = default_max;
        } else if (min_max_option == 2) // user
        {
            min_stat = manual_min;
            max_stat = manual_max;
        } else                   // auto, or anything else - find the range from the data
        {
            float tempmin_bias = 9999999;    // as high as it can possibly be
            float tempmax_bias = -9999999;   // as low as it can possibly be
            float tempmin_stddev = 9999999;    // as high as it can possibly be
            float tempmax_stddev = -9999999;   // as low as it can possibly be
            float tempmin_rms = 9999999;    // as high as it can possibly be
            float tempmax_rms = -9999999;   // as low as it can possibly be

            for (int cur_subgroup = 0; cur_subgroup < num_subgroups; cur_subgroup++)
            {
                for (int i = 0; i < 27; i++) {
                    if (show_profile[cur_subgroup][i][BIAS] && data_profile[cur_subgroup][i][BIAS] != null) {
                        float tempmin = data_profile[cur_subgroup][i][BIAS].getMinimumValue(); // min/max for this type
                        float tempmax = data_profile[cur_subgroup][i][BIAS].getMaximumValue(); // min/max for this type
                        tempmin_bias = Math.min(tempmin_bias, tempmin);
                        tempmax_bias = Math.max(tempmax_bias, tempmax);
                    }

                    if (show_profile[cur_subgroup][i][STDDEV] && data_profile[cur_subgroup][i][STDDEV] != null) {
                        float tempmin = data_profile[cur_subgroup][i][STDDEV].getMinimumValue(); // min/max for this type
                        float tempmax = data_profile[cur_subgroup][i][STDDEV].getMaximumValue(); // min/max for this type
                        tempmin_stddev = Math.min(tempmin_stddev, tempmin);
                        tempmax_stddev = Math.max(tempmax_stddev, tempmax);
                    }

                    if (show_profile[cur_subgroup][i][RMS] && data_profile[cur_subgroup][i][RMS] != null) {
                        float tempmin = data_profile[cur_subgroup][i][RMS].getMinimumValue(); // min/max for this type
                        float tempmax = data_profile[cur_subgroup][i][RMS].getMaximumValue(); // min/max for this type
                        tempmin_rms = Math.min(tempmin_rms, tempmin);
                        tempmax_rms = Math.max(tempmax_rms, tempmax);
                    }

                }
            }

            // A sentinel survives only if no shown profile of that stat had data. The range -5 to
            // 5 is used then.
            if (tempmin_bias == 9999999 || tempmin_bias == -9999999 || tempmax_bias == 9999999 || tempmax_bias == -9999999) // no data found - give it some size
            {
                tempmin_bias = -5;
                tempmax_bias = 5;
            }
            if (tempmin_stddev == 9999999 || tempmin_stddev == -9999999 || tempmax_stddev == 9999999 || tempmax_stddev == -9999999) // no data found - give it some size
            {
                tempmin_stddev = -5;
                tempmax_stddev = 5;
            }
            if (tempmin_rms == 9999999 || tempmin_rms == -9999999 || tempmax_rms == 9999999 || tempmax_rms == -9999999) // no data found - give it some size
            {
                tempmin_rms = -5;
                tempmax_rms = 5;
            }

            // Starting at 0 keeps 0 inside the range, so the zero line is always on the graph:
            // bias -1.2..3.4 and rms 0.5..4.0 give -1.2..4.0.
            min_stat = 0;    // want to include it if shown
            max_stat = 0;    // want to include it if shown
            if (show_bias) {
                min_stat = Math.min(tempmin_bias, min_stat);
                max_stat = Math.max(tempmax_bias, max_stat);
            }
            if (show_stddev) {
                min_stat = Math.min(tempmin_stddev, min_stat);
                max_stat = Math.max(tempmax_stddev, max_stat);
            }
            if (show_rms) {
                min_stat = Math.min(tempmin_rms, min_stat);
                max_stat = Math.max(tempmax_rms, max_stat);
            }
            // This happens, for example, when no stat is selected.
            if (min_stat == 0f && max_stat == 0f) // if all 3 not shown, make them show SOMETHING
            {
                min_stat = -10;
                max_stat = 10;
            }
        }
    }

    /**
     * Returns a two-element Vector: a String[] of labels for every shown slot and an int[] of
     * codes subgroup*1000 + profile*10 + stat, e.g. subgroup 2, profile 13, RMS gives 2132. Each
     * shown slot must already be loaded, because its NarcsDataProfile is dereferenced.
     */
    public Vector getProfileData() {
        Vector profiles = new Vector();
        Vector values = new Vector();

        String[] stattype_names = {"Bias", "Std Dev", "RMS", "Sample Size"};
        String[] qc_names = {"Pass/Fail", "Pass", "Fail"};
        String[] terr_names = {"Sea/Nonsea", "Sea", "Nonsea"};
        String[] clou_names = {"Clear/Cloudy", "Clear", "Cloudy"};

        for (int subgroup = 0; subgroup < num_subgroups; subgroup++)
        {
            for (int i = 0; i < 27; i++) // i == profile
            {
                for (int j = 0; j < 4; j++) // j == stat
                {
                    if (show_profile[subgroup][i][j]) {
                        String label = data_profile[subgroup][i][j].getLabel();
                        int stat_type = data_profile[subgroup][i][j].getStatType();
                        int qc_type = data_profile[subgroup][i][j].getQCType();
                        int terr_type = data_profile[subgroup][i][j].getTerrainType();
                        int clou_type = data_profile[subgroup][i][j].getCloudType();
                        // The name arrays are indexed 0..2 in the order used by getProfileTypes,
                        // and 0..3 by the stat constants.
                        profiles.add(label + "  " + qc_names[qc_type] + "  " + terr_names[terr_type] + "  " + clou_names[clou_type] + "  " + stattype_names[stat_type]);

                        values.add(new Integer(subgroup * 1000 + i * 10 + j));
                    }
                }
            }
        }

        String[] profiles_array = new String[profiles.size()];
        int[] values_array = new int[values.size()];
        for (int i = 0; i < profiles.size(); i++) {
            profiles_array[i] = (String) profiles.elementAt(i);
            values_array[i] = ((Integer) values.elementAt(i)).intValue();
        }
        Vector final_vector = new Vector(2);
        final_vector.add(profiles_array);
        final_vector.add(values_array);
        return final_vector;
    }

    /**
     * Repeats the steps of newTimeWindow and updateGraph but draws into the given context, with
     * the legend taking the right 15%: a 1000 px frame gives a 150 px legend and an 850 px graph.
     * It replaces the panel's loaded profiles and date intervals, yet stores no date positions and
     * does not rebuild the panel image. Nothing is drawn if reading fails.
     */
    public void drawBackgroundImage(Graphics2D g, int x, int y, int frame_width, int frame_height) {
        data_available = false; // none yet

        for (int i = 0; i < num_subgroups; i++) {
            for (int j = 0; j < 27; j++) // j == profile
            {
                for (int stat_index = 0; stat_index < 4; stat_index++) {
                    data_profile[i][j][stat_index] = null; // data missing now
                }
            }
        }

        calculateDateIntervals();

        show_bias = globals.getShowBias();
        show_stddev = globals.getShowStdDev();
        show_rms = globals.getShowRMS();
        show_samplesize = globals.getShowSampleSize();

        if (data_type == TEMPERATURE) {
            min_max_option = globals.getTempMinMaxOption();
            default_min = globals.getTempDefaultMin();
            default_max = globals.getTempDefaultMax();
            manual_min = globals.getTempManualMin();
            manual_max = globals.getTempManualMax();
            ignore_extreme_values = globals.getTempIgnoreExtremes();
        } else if (data_type == MOISTURE) {
            min_max_option = globals.getWvapMinMaxOption();
            default_min = globals.getWvapDefaultMin();
            default_max = globals.getWvapDefaultMax();
            manual_min = globals.getWvapManualMin();
            manual_max = globals.getWvapManualMax();
            ignore_extreme_values = globals.getWvapIgnoreExtremes();
        }

        if (file_name != null)  // false if no data has been added
            readData();

        if (data_available)
        {
            double ratio = 0.15;
            int legend_width = (int) (frame_width * ratio);
            int graph_width = frame_width - legend_width;

            drawLegend(g, x + graph_width, y, legend_width, frame_height);
            drawGraph(g, x, y, graph_width, frame_height);
        }
    }

    /**
     * Row index is a shown profile, built as qc*9 + terrain*3 + cloud in
     * determineWhichProfilesToShow. Column index is a profile position in the file. readData adds
     * every file profile whose column is true into the shown row, so one file profile can feed
     * several shown profiles. Row 0 takes all 27 columns.
     */
    private void fillProfileMatchArray() {
        profile_match_array = new boolean[27][27];
        for (int i = 0; i < 27; i++) {
            for (int j = 0; j < 27; j++) {
                profile_match_array[i][j] = false;
            }
        }

        // Only the true entries are set below, and the columns follow the file's own profile
        // order. Any change here changes which daily counts and stats are added together.
        profile_match_array[0][0] = true;
        profile_match_array[0][1] = true;
        profile_match_array[0][2] = true;
        profile_match_array[0][3] = true;
        profile_match_array[0][4] = true;
        profile_match_array[0][5] = true;
        profile_match_array[0][6] = true;
        profile_match_array[0][7] = true;
        profile_match_array[0][8] = true;
        profile_match_array[0][9] = true;
        profile_match_array[0][10] = true;
        profile_match_array[0][11] = true;
        profile_match_array[0][12] = true;
        profile_match_array[0][13] = true;
        profile_match_array[0][14] = true;
        profile_match_array[0][15] = true;
        profile_match_array[0][16] = true;
        profile_match_array[0][17] = true;
        profile_match_array[0][18] = true;
        profile_match_array[0][19] = true;
        profile_match_array[0][20] = true;
        profile_match_array[0][21] = true;
        profile_match_array[0][22] = true;
        profile_match_array[0][23] = true;
        profile_match_array[0][24] = true;
        profile_match_array[0][25] = true;
        profile_match_array[0][26] = true;

        profile_match_array[1][0] = true;
        profile_match_array[1][3] = true;
        profile_match_array[1][6] = true;
        profile_match_array[1][9] = true;
        profile_match_array[1][12] = true;
        profile_match_array[1][15] = true;
        profile_match_array[1][18] = true;
        profile_match_array[1][21] = true;
        profile_match_array[1][24] = true;

        profile_match_array[2][1] = true;
        profile_match_array[2][4] = true;
        profile_match_array[2][7] = true;
        profile_match_array[2][10] = true;
        profile_match_array[2][13] = true;
        profile_match_array[2][16] = true;
        profile_match_array[2][19] = true;
        profile_match_array[2][22] = true;
        profile_match_array[2][25] = true;

        profile_match_array[3][0] = true;
        profile_match_array[3][1] = true;
        profile_match_array[3][2] = true;
        profile_match_array[3][9] = true;
        profile_match_array[3][10] = true;
        profile_match_array[3][11] = true;
        profile_match_array[3][18] = true;
        profile_match_array[3][19] = true;
        profile_match_array[3][20] = true;

        profile_match_array[4][0] = true;
        profile_match_array[4][9] = true;
        profile_match_array[4][18] = true;

        profile_match_array[5][1] = true;
        profile_match_array[5][10] = true;
        profile_match_array[5][19] = true;

        profile_match_array[6][3] = true;
        profile_match_array[6][4] = true;
        profile_match_array[6][5] = true;
        profile_match_array[6][12] = true;
        profile_match_array[6][13] = true;
        profile_match_array[6][14] = true;
        profile_match_array[6][21] = true;
        profile_match_array[6][22] = true;
        profile_match_array[6][23] = true;

        profile_match_array[7][3] = true;
        profile_match_array[7][12] = true;
        profile_match_array[7][21] = true;

        profile_match_array[8][4] = true;
        profile_match_array[8][13] = true;
        profile_match_array[8][22] = true;

        profile_match_array[9][0] = true;
        profile_match_array[9][1] = true;
        profile_match_array[9][2] = true;
        profile_match_array[9][3] = true;
        profile_match_array[9][4] = true;
        profile_match_array[9][5] = true;
        profile_match_array[9][6] = true;
        profile_match_array[9][7] = true;
        profile_match_array[9][8] = true;
        profile_match_array[9][18] = true;
        profile_match_array[9][19] = true;
        profile_match_array[9][20] = true;
        profile_match_array[9][21] = true;
        profile_match_array[9][22] = true;
        profile_match_array[9][23] = true;
        profile_match_array[9][24] = true;
        profile_match_array[9][25] = true;
        profile_match_array[9][26] = true;

        profile_match_array[10][0] = true;
        profile_match_array[10][3] = true;
        profile_match_array[10][6] = true;
        profile_match_array[10][18] = true;
        profile_match_array[10][21] = true;
        profile_match_array[10][24] = true;

        profile_match_array[11][1] = true;
        profile_match_array[11][4] = true;
        profile_match_array[11][7] = true;
        profile_match_array[11][19] = true;
        profile_match_array[11][22] = true;
        profile_match_array[11][25] = true;

        profile_match_array[12][0] = true;
        profile_match_array[12][1] = true;
        profile_match_array[12][2] = true;
        profile_match_array[12][18] = true;
        profile_match_array[12][19] = true;
        profile_match_array[12][20] = true;

        profile_match_array[13][0] = true;
        profile_match_array[13][18] = true;

        profile_match_array[14][1] = true;
        profile_match_array[14][19] = true;

        profile_match_array[15][3] = true;
        profile_match_array[15][4] = true;
        profile_match_array[15][5] = true;
        profile_match_array[15][21] = true;
        profile_match_array[15][22] = true;
        profile_match_array[15][23] = true;

        profile_match_array[16][3] = true;
        profile_match_array[16][21] = true;

        profile_match_array[17][4] = true;
        profile_match_array[17][22] = true;

        profile_match_array[18][9] = true;
        profile_match_array[18][10] = true;
        profile_match_array[18][11] = true;
        profile_match_array[18][12] = true;
        profile_match_array[18][13] = true;
        profile_match_array[18][14] = true;
        profile_match_array[18][15] = true;
        profile_match_array[18][16] = true;
        profile_match_array[18][17] = true;

        profile_match_array[19][9] = true;
        profile_match_array[19][12] = true;
        profile_match_array[19][15] = true;

        profile_match_array[20][10] = true;
        profile_match_array[20][13] = true;
        profile_match_array[20][16] = true;

        profile_match_array[21][9] = true;
        profile_match_array[21][10] = true;
        profile_match_array[21][11] = true;

        profile_match_array[22][9] = true;

        profile_match_array[23][10] = true;

        profile_match_array[24][12] = true;
        profile_match_array[24][13] = true;
        profile_match_array[24][14] = true;

        profile_match_array[25][12] = true;

        profile_match_array[26][13] = true;
    }

    /**
     * The inverse of the index built in determineWhichProfilesToShow: 13 gives QC 1, terrain 1,
     * cloud 1.
     */
    private int[] getProfileTypes(int profile_index) { // decode this for QC, TERRAIN, and CLOUD
        int[] itypes = new int[3];

        itypes[0] = profile_index / 9; // 0, 1, 2 - QC type
        itypes[1] = (profile_index / 3) % 3; // 0, 1, 2 - terrain type
        itypes[2] = profile_index % 3; // 0, 1, 2 - clear/cloudy type

        return itypes;
    }

    /**
     * Maps min_stat to height (the bottom) and max_stat to 0. With min -10, max 10 and height 400,
     * the value 5 gives 400 - 300 = 100. Values outside the range land outside 0..height.
     */
    private int getY(float value, float min_stat, float max_stat, int height) {
        float stat_rng = max_stat - min_stat; // display range
        return height - (int) (height * ((value - min_stat) / stat_rng)); // Ys flip - measured from the top
    }

    /**
     * Truncates toward zero to one decimal: 2.37 gives 2.3 and -2.37 gives -2.3.
     */
    private float oneDigit(float value) {
        return (int) (value * 10f) / 10f;
    }
}
