/*
 * Draws a Swing line chart of summed counts over time, with one line for each shown profile of
 * each data group, and lets a drag across the chart narrow the shared start and end dates.
 * addFileInfo records the file layout and the record dates, then builds the profile-to-column
 * match table, the x-axis intervals, the visibility grid and the data cache, in that order.
 * readData reads big-endian int columns from the file, sums the matching columns per day and then
 * per interval, and caches one NarcsDataProfile per shown profile. setBounds and updateGraph
 * render into an offscreen image, and paintComponent only copies that image to the screen.
 * Changing the time window empties the cache, so the next read recomputes every shown profile.
 */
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

//-----------------------------------------------------------------------------------------------
//  A plot to display sample size (included in each monthly or weekly statistic) .  This plot plots    
//  as a group of lines over time, where the values are based on the count of points in the main 
//  visualization windows included in the statistic at that point in time.  
//
//-----------------------------------------------------------------------------------------------


public class SampleSizeGraph extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * Last size given by setBounds; updateGraph sizes the offscreen image with it and
     * paintComponent scales the copy to it.
     */
    private int width;
    private int height;
    /**
     * Buffer that holds the finished chart; it stays null until the first visible setBounds or
     * redraw in updateGraph, and until then paintComponent draws nothing.
     */
    private Image offscreen_image;

    /**
     * Null until addFileInfo runs, and updateGraph only reads data once it is set.
     */
    private String file_name;
    /**
     * True only while cached profiles match the current settings and window; redraws in
     * updateGraph and mouse selection both depend on it.
     */
    private boolean data_available;
    /**
     * Indexed [data group][profile 0..26]; determineWhichProfilesToShow rebuilds it from the
     * global options before each read.
     */
    private boolean[][] show_profile;
    /**
     * Cache of computed series with the same indexing as show_profile; a null entry means readData
     * still has to compute it.
     */
    private NarcsDataProfile[][] profiles;
    /**
     * Row i lists the file columns whose values are summed to build profile i; see
     * fillProfileMatchArray.
     */
    private boolean[][] profile_match_array;

    /**
     * One date per file record, encoded as yyyymmdd (year = value/10000, month = value%10000/100,
     * day = value%100), in ascending order as the range searches assume.
     */
    private int[] dates;
    /**
     * Y-axis range used to scale every line; findMinMax replaces these defaults after each read.
     */
    private int min_count = 1;
    private int max_count = 1000;
    /**
     * Number of x positions (days, weeks or months) in the current window; it sizes every
     * per-point array below.
     */
    private int number_of_x_points = 0;
    /**
     * For x point n, from_record[n]..to_record[n] is the inclusive range of record indices summed
     * into that point, or -32768 when no record falls in it.
     */
    private int[] from_record;
    private int[] to_record;
    /**
     * Axis label for each x point: m/d/yy for daily and weekly points, m/yyyy for monthly ones.
     */
    private String[] date_string;
    /**
     * Corners of the rubber-band rectangle; the end corner always holds the rectangle currently
     * drawn on screen, so the next XOR draw can erase it.
     */
    private int mouse_start_x;   
    private int mouse_start_y;   
    private int mouse_end_x;
    private int mouse_end_y;

    /**
     * X offset of each point from the left edge of the plot area, recomputed on every drawGraph
     * call.
     */
    private int[] date_x_locations;
    /**
     * Component-relative x of each point, kept only from renders that fill the whole component, so
     * mouse positions can be matched to dates.
     */
    private int[] date_positions;
    /**
     * yyyymmdd date of each x point (the first of the month for monthly points), written back to
     * globals when the user drags a new window.
     */
    private int[] current_dates;
    /**
     * Number of bytes to skip at the start of the file before the groups' columns;
     * drawBackgroundImage treats -32768 as "no data block" and reads nothing.
     */
    private int block_offset;
    /**
     * Number of records in each column, so each column takes num_days*4 bytes in the file.
     */
    private int num_days;
    /**
     * The arrays in this class use num_data_groups + 5 group slots, so group_names and the
     * globals' group settings must cover that many entries.
     */
    private int num_data_groups;
    private String[] group_names;

    /**
     * All display options (visible groups, filters, time window, line styles, y-range mode and
     * current dates) are read through this object at draw and read time.
     */
    private NarcsGlobals globals = new NarcsGlobals();

    //-----------------------------------------------------------------------------------------------
    //  Constructor -- just do some basic setup.
    //-----------------------------------------------------------------------------------------------
    public SampleSizeGraph() {
        // No data until addFileInfo is called; the panel listens to its own mouse events for the
        // drag selection.
        data_available = false;
        offscreen_image = null;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    //-----------------------------------------------------------------------------------------------
    //  Implement the required trivial methods for MouseListener.
    //-----------------------------------------------------------------------------------------------
    public void mouseMoved(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}

    //-----------------------------------------------------------------------------------------------
    //  Handle a press of the mouse on the graph -- the start of a drag-select.
    //-----------------------------------------------------------------------------------------------
    public void mousePressed(MouseEvent ev) {
        // Start and end begin at the press point, so the first drag step erases a zero-size
        // rectangle before it draws the real one.
        mouse_start_x = ev.getX();
        mouse_start_y = ev.getY();
        mouse_end_x = ev.getX();
        mouse_end_y = ev.getY();
    }

    //-----------------------------------------------------------------------------------------------
    //  Handle the drag-selection of a change to the current time window.  
    //-----------------------------------------------------------------------------------------------
    public void mouseDragged(MouseEvent ev) {
        // XOR mode draws in a way that a second identical draw undoes, so the old rectangle is
        // drawn again to erase it, then the new one is drawn; nothing is stored in the offscreen
        // image.
        Graphics g = getGraphics();
        g.setXORMode(getBackground());
        int w = Math.abs(mouse_start_x - mouse_end_x);
        int h = Math.abs(mouse_start_y - mouse_end_y);
        g.drawRect(Math.min(mouse_start_x,mouse_end_x),Math.min(mouse_start_y,mouse_end_y),w,h);
        // The end corner must be updated between the two draws, so that the next event erases
        // exactly what this one drew.
        mouse_end_x = ev.getX();
        mouse_end_y = ev.getY();
        w = Math.abs(mouse_start_x - mouse_end_x);
        h = Math.abs(mouse_start_y - mouse_end_y);
        g.drawRect(Math.min(mouse_start_x,mouse_end_x),Math.min(mouse_start_y,mouse_end_y),w,h);            
	g.dispose();
    }

    //-----------------------------------------------------------------------------------------------
    //  Handle the mouse release after a drag.  
    //-----------------------------------------------------------------------------------------------
    public void mouseReleased(MouseEvent ev) {
        int mouse_x = ev.getX();
        int mouse_y = ev.getY();
        // Erases the last rubber-band rectangle drawn by mouseDragged, using the stored end corner
        // rather than the release point.
        Graphics g = getGraphics();
        g.setXORMode(getBackground());
        int w = Math.abs(mouse_start_x - mouse_end_x);
        int h = Math.abs(mouse_start_y - mouse_end_y);
        g.drawRect(Math.min(mouse_start_x,mouse_end_x),Math.min(mouse_start_y,mouse_end_y),w,h);
        g.dispose();

        // Requires movement on both axes, so a plain click, or a drag that stays on one row or
        // column, leaves the time window unchanged.
        if (mouse_x != mouse_start_x && mouse_y != mouse_start_y && data_available) {

            // Only the horizontal extent chooses dates; the vertical size of the rectangle is
            // ignored.
            int min_x = Math.min(mouse_start_x,mouse_x);
            int max_x = Math.max(mouse_start_x,mouse_x);

            // -32768 marks "no position found yet", and the large starting distances let any real
            // position win the first comparison.
            int best_min_i = -32768;
            int best_max_i = -32768;
            int best_min_dist = 99999;
            int best_max_dist = 99999;

            // Finds the stored date position closest to each edge; because the test is strict,
            // ties go to the lower index. Example: positions 60, 110, 160 and a drag from x=70 to
            // x=150 give index 0 (distance 10) and index 2 (distance 10).
            for (int i = 0; i < date_positions.length; i++) {
                int min_dist = Math.abs(date_positions[i] - min_x);
                if (min_dist < best_min_dist) {
                    best_min_i = i;
                    best_min_dist = min_dist;
                }
                int max_dist = Math.abs(date_positions[i] - max_x);
                if (max_dist < best_max_dist) {
                    best_max_i = i;
                    best_max_dist = max_dist;
                }
            }

            // The clamps keep both indices within the bounds of date_positions and current_dates.
            int best_min = Math.max(best_min_i,0);
            int best_max = Math.min(best_max_i, date_positions.length-1);
            // The new dates go to globals first, because newTimeWindow recomputes the intervals
            // from globals.getCurrentStartDate and getCurrentEndDate.
            globals.setCurrentStartDate(current_dates[best_min]);
            globals.setCurrentEndDate(current_dates[best_max]);            
            newTimeWindow();
        }
    }


    //-----------------------------------------------------------------------------------------------
    //  Handle the setBounds call from the LayoutManager.  Create a new offscreen image and 
    //  send it off to be used for painting, if the graph is visible.
    //-----------------------------------------------------------------------------------------------
    public void setBounds(int x, int y, int w, int h) {
        // The size is stored before drawing, because drawGraph here and later updateGraph calls
        // use width and height.
        super.setBounds(x,y,w,h);
        width = w;
        height = h;        
        // The preferred size follows the bounds it was given, so a layout pass keeps whatever size
        // it last assigned.
        setPreferredSize(new Dimension(w, h));
        if (isVisible()) {
            // A new image of the new size is rendered with store_date_positions true, so mouse
            // mapping matches what is on screen; it is then copied to the screen at once through
            // getGraphics.
            offscreen_image = createImage(w, h);
            Graphics2D g = (Graphics2D) offscreen_image.getGraphics();
            drawGraph(g,0,0,w,h, true);
            g.dispose();
            Graphics screen = getGraphics();
            paintComponent(screen);
            screen.dispose();
        }
    }

    //-----------------------------------------------------------------------------------------------
    //  Paint the prepared offscreen image, if conditions are appropriate.  
    //-----------------------------------------------------------------------------------------------
    public void paintComponent(Graphics g) {
        // Only copies the prepared buffer; all chart drawing happens in drawGraph.
        if (isShowing()) {
            if (offscreen_image != null) {
                g.drawImage(offscreen_image,0,0,width,height,this);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    //  Paint the overall image without recording new date positions.
    //-----------------------------------------------------------------------------------------------
    public void drawGraph(Graphics2D g, int x, int y, int w, int h) {
        // Used for renders into other graphics, such as drawBackgroundImage, so the on-screen date
        // positions used by the mouse are not overwritten.
        drawGraph(g,x,y,w,h,false);
    }

    //-----------------------------------------------------------------------------------------------
    //  Main custom paint code for the widget -- this method creates all of the pieces for the
    //  widget and positions them.  Individual component drawing is done in the separate
    //  similarly-named methods.
    //-----------------------------------------------------------------------------------------------
    public void drawGraph(Graphics2D g, int gx, int gy, int gw, int gh, boolean store_date_positions) {

        // 1) Fill background and draw title
        //-------------------------------------
        g.setColor(Color.white);
        // The whole area is cleared first; the parts below draw over it and do not overlap.
        g.fillRect(gx,gy,gw,gh);
        int border = 5;

        // Layout is proportional. Example with gw=800, gh=600: title 30, y-axis width 79, graph
        // width 711, x-axis height 84 (15% of 560), graph height 476.
        int title_width = gw;
        int title_height = (int) (gh * 0.05f);
        int y_axis_width = (int) ((gw - border*2) * 0.1f);
        int graph_width = gw - border*2 - y_axis_width;
        int x_axis_height = (int) ((gh - border*2 - title_height) * 0.15f);
        int graph_height = gh - border*2 - title_height - x_axis_height;
        int y_axis_height = graph_height;
        int x_axis_width = graph_width;

	// The y-axis sits to the left of the graph and spans the same height; the x-axis starts at the
	// graph's left edge, right below it.
	int y_axis_x = gx + border;
	int y_axis_y = gy + border + title_height;

	int x_axis_x = gx + border + y_axis_width;
	int x_axis_y = gy + border + title_height + graph_height;

	int graph_x = x_axis_x;
	int graph_y = y_axis_y;

	// The first point sits on the left edge and the last on the right edge; with 711 pixels and 4
	// points, the step is 237 and the offsets are 0, 237, 474 and 711.
	float delta_x = graph_width / (float) (number_of_x_points-1);
	date_x_locations = new int[number_of_x_points];

        for (int i=0; i < number_of_x_points; i++) {
	    date_x_locations[i] = (int) (i * delta_x);
        }

        // Positions are stored only for the component's own render, where gx is 0, so adding only
        // the border and the axis width gives component coordinates.
        if (store_date_positions) {
            date_positions = new int[number_of_x_points];
            for (int i=0; i < number_of_x_points; i++) {
                date_positions[i] = date_x_locations[i] + border + y_axis_width;
            }
        }

        // drawMainGraph sets a clip and clears it on return, so the axes drawn after it are not
        // cut off.
        drawTitle(g,gx,gy,title_width, title_height);

        // 2) Draw graph part -- in middle of screen
	//-------------------------------------------
        drawMainGraph(g,graph_x,graph_y,graph_width,graph_height);

        // 3) Draw line and labels, at left
        //------------------------------
        drawYAxis(g,y_axis_x, y_axis_y,y_axis_width,y_axis_height);

        // 4) Draw line and labels, at bottom
        //------------------------
        drawXAxis(g,x_axis_x,x_axis_y, x_axis_width, x_axis_height);
    }



    //-----------------------------------------------------------------------------------------------
    //  Draw the title text for the window.
    //-----------------------------------------------------------------------------------------------
    private void drawTitle(Graphics2D g, int x, int y, int w, int h) {
        // The text is a single space, so the loop below only sizes the font and nothing visible is
        // drawn.
        String str = " ";
        FontMetrics fm = g.getFontMetrics();
        int font_size = 25;
        boolean fits = false;

        // The font size is decremented before each test, so sizes from 24 down to 5 are tried; if
        // none fits, size 5 is used.
        while (!fits && font_size > 5) {
            font_size--;
            g.setFont(new Font("Serif",Font.PLAIN,font_size));
            fm = g.getFontMetrics();
            if (fm.getHeight() < h - 2 && fm.stringWidth(str) < w - 4) {
                fits = true;
            }
        }

        // Centres the text horizontally and puts the baseline 2 pixels above the bottom of the
        // title band.
        int text_x = x + (w - fm.stringWidth(str)) / 2;
        int text_y = y + h - 2;
        g.setColor(Color.black);
        g.drawString(str, text_x, text_y);
    }


    //-----------------------------------------------------------------------------------------------
    //  Draw the legend in the given area, one line per shown data group.
    //-----------------------------------------------------------------------------------------------
    public void drawLegend(Graphics2D g, int x, int y, int w, int h) {

        // The legend clears its own area, because the caller draws it beside the graph and not
        // over a cleared background.
        g.setColor(Color.white);
        g.fillRect(x,y,w,h);

        // A group has a legend line if any of its 27 profiles is shown.
        boolean[] show_group = new boolean[num_data_groups + 5];
        int total_showing = 0;

        for (int data_group = 0; data_group < num_data_groups + 5; data_group++) {
            show_group[data_group] = false;
            for (int j = 0; j < 27; j++) {
                if (show_profile[data_group][j]) {
                    show_group[data_group]  = true;
                }
            }
            if (show_group[data_group]) {
                total_showing++;
            }
        }

        // Compute largest font size that fits in the given area
        //---------------------------------------------------------------------------
        FontMetrics fm = g.getFontMetrics();
        int font_size = 25;
        boolean fits = false;

        // Finds the largest SansSerif size from 24 down to 5 at which the height test passes and
        // every shown group name is narrower than the area.
        while (!fits && font_size > 5) {
            font_size--;
            g.setFont(new Font("SansSerif",Font.PLAIN,font_size));
            fm = g.getFontMetrics();
            // Reserves three line heights per shown group, well beyond the one line each group
            // actually uses, so the text stays small enough to leave space.
            if (fm.getHeight()*3*total_showing < h) {
                fits = true;
                for (int data_group=0; data_group < num_data_groups + 5; data_group++) {
                    if (show_group[data_group]) {
                        if (fm.stringWidth(group_names[data_group]) >= w)
                            fits = false;
                    }
                }
            }
        }

        // Draw legend text with the given font
        //---------------------------------------------------------------------------------------
        int text_x = x + 2;
        // Text starts 5% of the height down, and each group then moves the baseline down one line
        // height before drawing, in the group's own colour.
        int text_y = y + (int) (0.05f*h);

        for (int data_group = 0; data_group < num_data_groups + 5; data_group++) {
            if (show_group[data_group]) {
                text_y += fm.getHeight();
                g.setColor(globals.getGroupColor(data_group));
                g.drawString(group_names[data_group], text_x, text_y);
            }
        }
    }


    //-----------------------------------------------------------------------------------------------
    //  Draw the y-axis of the plot -- on the left side.
    //-----------------------------------------------------------------------------------------------
    private void drawYAxis(Graphics2D g, int x, int y, int w, int h) {
        // Five tick labels at 0, 25, 50, 75 and 100% of the range; for 0..1000 they read 0, 250,
        // 500, 750 and 1000.
        String y_axis_label = "SAMPLE SIZE";
        String[] labels = new String[5];
        labels[0] = "" + min_count;
        labels[1] = "" + (min_count + (int)((max_count - min_count) * 0.25f));
        labels[2] = "" + (min_count + (max_count - min_count) / 2);
        labels[3] = "" + (min_count + (int)((max_count - min_count) * 0.75f));
        labels[4] = "" + max_count;
        // About 15% of the width is for the vertical title column (measured by the width of "M"),
        // and 80% is for the tick numbers.
        int max_width_a = (int) ((w-4) * 0.15f);
        int max_width_b = (int) ((w-4) * 0.80f);

        // Find the largest font which will fit in the given constraints based
        // on the text width and height
	//---------------------------------------------------------------------
        boolean fits = false;
        FontMetrics fm = g.getFontMetrics();
        int font_size = 25;
        // A size fits only if the title letters fit the narrow column, the stacked title fits the
        // height, and every tick label fits the wide column.
        while (!fits && font_size > 5) {
            fits = true;
            font_size--;
            g.setFont(new Font("SansSerif",Font.PLAIN,font_size));
            fm = g.getFontMetrics();
            if (fm.stringWidth("M") > max_width_a)
                fits = false;
            // The title is drawn one letter per line, so its height is the line height times its
            // 11 characters.
            if (fm.getHeight() * y_axis_label.length() > h - 4)
                fits = false;
            for (int j = 0; j < labels.length; j++) {
                if (fm.stringWidth(labels[j]) > max_width_b)
                    fits = false;
            }
        }

        // Draw the lines and labels of the y-axis
	//-----------------------------------------
	int x_line = 0;
	int x_use = 0;

	// Gray axes show that no data is loaded; the graph box in drawMainGraph uses the same rule.
	if (data_available) {
            g.setColor(Color.black);
        } else {
            g.setColor(Color.gray);
        }

        for (int i = 0; i < labels.length; i++) {
	    // Each tick is a 2-pixel mark at the right edge of the axis area.
	    x_line = x + (w-2);
	    // Label 0 sits at the bottom and label 4 at the top; with h=476, label 1 lands 357 pixels
	    // below y.
	    int y_use = y + (h-(int)(((float) i/(labels.length-1)*h)));
	    g.drawLine(x_line,y_use,x_line+2,y_use);
	    // Labels are right-aligned against the tick and moved down half an ascent, so their middle
	    // lines up with the tick.
	    x_use = x + (w-2 - fm.stringWidth(labels[i]));
	    y_use = y_use + fm.getAscent()/2;
	    g.drawString(labels[i],x_use,y_use);
        }

	// Draw the y-axis label -- one character at a time
	//---------------------------------------------------------------------------------
        for (int i=0; i < y_axis_label.length(); i++) {
            char c = y_axis_label.charAt(i);
	    int x_use2 = x + 2 + (fm.stringWidth("M") - fm.stringWidth(""+c)/2);
	    // Centres the stack of letters vertically, and each letter's baseline sits one ascent
	    // below the top of its line.
	    int y_use2 = y + h/2 - fm.getHeight()*y_axis_label.length()/2 + i*fm.getHeight() + fm.getAscent();
	    g.drawString(""+c,x_use2,y_use2);
	}
    }


    //-----------------------------------------------------------------------------------------------
    //  Draw the dates along the bottom of the plot.  These are drawn vertically, to leave
    //  room for more dates.
    //-----------------------------------------------------------------------------------------------
    private void drawXAxis(Graphics2D g, int x, int y, int w, int h) {
        // The x-axis is always drawn in black, even when no data is loaded.
        g.setColor(Color.black);

        // Find appropriate font size so labels fit in the space (vertically)
        //--------------------------------------------------------------------
        FontMetrics fm = g.getFontMetrics();
        int font_size = 25;
        boolean fits = false;
        while (!fits && font_size > 5) {
            font_size--;
            g.setFont(new Font("SansSerif",Font.PLAIN,font_size));
            fm = g.getFontMetrics();
            fits = true;
            for (int i=0; i < number_of_x_points; i++) {
                // The labels are turned a quarter turn, so their string width becomes their
                // vertical length and must fit within the axis height minus 10.
                if (fm.stringWidth(date_string[i]) > h-10)
                    fits = false;
            }
        }

	// Draw each date in the series, rotated a quarter turn, skipping labels that would overlap
	//-----------------------------------------------------
	Font old_font = g.getFont();
	// Rotating by -π/2 makes the text run upward, with its ascent extending to the left of the
	// baseline.
	g.setFont(old_font.deriveFont(AffineTransform.getRotateInstance(-Math.PI/2)));

	// Holds the right edge of the last label drawn; it starts low enough that the first label is
	// always drawn.
	int last_end = -999;
        for (int i = 0; i < number_of_x_points; i++) {
	    int x_use = x + date_x_locations[i];
	    // The metrics come from the unrotated font, so the width gives how far the text rises;
	    // starting at y+7+width makes each label end 7 pixels below the axis.
	    int y_use = y + 7 + fm.stringWidth(date_string[i]);
	    // Moving right by half an ascent centres the upward text on its tick, since the glyphs
	    // extend to the left of the baseline.
	    x_use += fm.getAscent() / 2;
	    // Labels that would overlap the previous one are skipped. Example with ascent 12 and
	    // offsets 0, 8, 20: baselines 6 (drawn, edge 18), 14 (skipped) and 26 (drawn).
	    if (x_use > last_end) {
                g.drawString(date_string[i],x_use, y_use);
		last_end = x_use + fm.getAscent();
	    }
	    // Tick marks are drawn for every point, even when their label was skipped.
	    g.drawLine(x + date_x_locations[i], y, x + date_x_locations[i], y + 5);
	}

	// Restores the unrotated font so later text on this Graphics is not turned.
	g.setFont(old_font);
    }


    //-----------------------------------------------------------------------------------------------
    //  Draw the main portion of the plot -- the area and values in the center.
    //-----------------------------------------------------------------------------------------------
    private void drawMainGraph(Graphics2D g, int x, int y, int w, int h) {

        // Draw box around the graph area
	//---------------------------------
        if (data_available) {
            g.setColor(Color.black);
        } else {
            g.setColor(Color.gray);
        }

        // The box is drawn inside w and h, and the clip stops lines and markers from spilling onto
        // the axes.
        g.drawRect(x,y,w-1,h-1);
        g.setClip(x,y,w,h);

        // The stroke is saved here because globals.setLineStyle replaces it for each profile, and
        // it is restored at the end.
        Stroke old_stroke = g.getStroke();
        boolean show_data_points = globals.getShowDataPoints();

        // Draw all lines and optionally data point markers
	//--------------------------------------------------
        if (data_available) {

            boolean sample_size_ignore_extremes = globals.getSampleSizeIgnoreExtremes();

            // Each shown profile is drawn as one or more separate lines, all in its group's
            // colour.
            for (int data_group = 0; data_group < num_data_groups + 5; data_group++) {

                Color group_color = globals.getGroupColor(data_group);

                for (int j = 0; j < 27; j++) {
                    if (show_profile[data_group][j]) {

                        // The cached series has one value per x point, and -32768 marks a point
                        // with no data.
                        float[] value_temp = profiles[data_group][j].getValues();
                        boolean has_valid_value = false;
                        // vec collects the line segments; line is the segment being built now.
                        Vector vec = new Vector();
                        Vector line = new Vector();
                        Point point;

                        g.setColor(group_color);
                        // A thickness setting of 0 means "automatic", which is h/200, so lines
                        // scale with the panel height.
                        int thickness_temp = globals.getGroupLineThickness(data_group,j);
                        if (thickness_temp == 0) {
                            thickness_temp = h / 200;
                        }
                        int style_temp = globals.getGroupLineStyle(data_group,j);
                        globals.setLineStyle(g,style_temp,thickness_temp);
		
                        // Markers are about 1.25 times the line thickness, but never less than 4;
                        // thickness 8 gives a radius of 10, and thickness 2 gives 4.
                        int point_radius = Math.max((int) (thickness_temp + thickness_temp / 4.0f),4);
                        for (int i = 0; i < number_of_x_points; i++) {
                            int int_value_temp = (int) value_temp[i];
                            // Once any positive value is seen, the flag stays set, so leading
                            // points with zero or negative values are not plotted.
                            if (int_value_temp > 0)
                                has_valid_value = true;

                            // Maps the value onto the range; with min 0 and max 1000, a value of
                            // 250 gives 0.25, which is drawn a quarter of the height up from the
                            // bottom.
                            float f_of_max_temp = (float) (int_value_temp - min_count)/(max_count - min_count);
                            // A missing value keeps the -32768 marker, so its point is not placed.
                            if (int_value_temp == -32768)
                                f_of_max_temp = -32768;
                            // With the ignore-extremes option on, values outside the axis range
                            // are treated like missing values and break the line; without it they
                            // are drawn beyond the box and clipped.
                            if (sample_size_ignore_extremes && (int_value_temp < min_count || int_value_temp > max_count)) {
                                f_of_max_temp = -32768;
                            }

                            int y_use = -32768;
                            int x_use = -32768;
                            if (f_of_max_temp != -32768) {
                                y_use = y + (h-(int) (h * f_of_max_temp));
                                x_use = x + date_x_locations[i];
                            }

			    if (x_use != -32768 && y_use != -32768) {
				// A valid point becomes part of the current segment only after the first positive
				// value has been seen.
				if (has_valid_value) {
				    if (show_data_points)
					g.fillOval(x_use-point_radius, y_use-point_radius, point_radius*2, point_radius*2);
				    point = new Point(x_use,y_use);
				    line.add(point);
				}
			    }
			    else {
				// A missing point ends the current segment and starts a new one, so the chart
				// shows a gap there instead of a line across it.
				vec.add(line);
				line = new Vector();
			    }
			}

			// The last open segment is kept as well, so a series with no gaps is one polyline.
			vec.add(line);
			g.setColor(group_color);

			// Each segment is drawn as its own polyline, with the stroke set for this profile.
			for (int j1=0; j1 < vec.size(); j1++) {
			    Vector line2 = (Vector) vec.elementAt(j1);
			    int[] x_locs = new int[line2.size()];
			    int[] y_locs = new int[line2.size()];
			    for (int k=0; k < line2.size(); k++) {
				point = (Point) line2.elementAt(k);
				x_locs[k] = point.x;
				y_locs[k] = point.y;
			    }
			    g.drawPolyline(x_locs,y_locs,line2.size());
			}
                    }
		}
	    }
	}

	// The stroke and clip are reset, so the axes drawn next use the defaults.
	g.setStroke(old_stroke);
	g.setClip(null);
    }



    //-----------------------------------------------------------------------------------------------
    //  Load the ancillary variables for the data file on which we're operating.
    //-----------------------------------------------------------------------------------------------
    public void addFileInfo(String name, int offset, int days, int[] day_dates, int groups, String[] names) {
	// Must be called before any read or draw that uses the data, since it allocates show_profile
	// and profiles and sets the file layout.
	file_name = name;
	block_offset = offset;
	num_days = days;
	dates = day_dates;
	num_data_groups = groups;
	group_names = names;

	// The arrays have num_data_groups + 5 group slots of 27 profiles each, and every profile
	// starts empty, so readData computes all shown ones.
	show_profile = new boolean[num_data_groups+5][27];
	profiles = new NarcsDataProfile[num_data_groups+5][27];
	for (int i = 0; i < num_data_groups + 5; i++) {
	    for (int j = 0; j < 27; j++) {
		show_profile[i][j] = false;
		profiles[i][j] = null;
	    }
	}

	// The order matters: the match table and the intervals must exist before readData sums columns
	// and builds the per-interval values.
	data_available = true;
	fillProfileMatchArray();
	calculateDateIntervals();
	determineWhichProfilesToShow();
	readData();
    }


    //-----------------------------------------------------------------------------------------------
    //  Load the actual data from disk -- avoid re-loading data we've already seen and ignore
    //  whole columns of days when we can.
    //-----------------------------------------------------------------------------------------------
    private void readData() {
        DataInputStream in = null;
	try {
            // The visibility grid is refreshed first, so only profiles the current settings show
            // are read.
            determineWhichProfilesToShow();

            // The default name is loaded from the classpath next to this class; names ending in
            // .gz are decompressed; any other name is read as a plain file.
            if (file_name.equals("narcs_default.dat")) {
                in = new DataInputStream(getClass().getResourceAsStream(file_name));
            } else if (file_name.endsWith(".gz")) {
                in = new DataInputStream(new GZIPInputStream(new FileInputStream(file_name)));
            } else {
                in = new DataInputStream(new FileInputStream(file_name));
            }

            // Group blocks follow the offset in group order, each with 27 columns of num_days
            // big-endian ints.
            in.skipBytes(block_offset);

	    // For each data group, decide whether we're reading from disk for
	    // any of it, and if so, set up a temporary array in which to
	    // store the current values.
	    //------------------------------------------------------------
            for (int data_group = 0; data_group < num_data_groups+5; data_group++) {

                // A group is read only if some profile in it is shown and not yet cached.
                boolean need_this_set = false;
                for (int i = 0; i < 27; i++) {
                    if (show_profile[data_group][i] && profiles[data_group][i] == null)
                        need_this_set = true;
		}

                if (!need_this_set) {
                    // 27 columns × 4 bytes × num_days = 108*num_days bytes, which passes over the
                    // whole group so the next group's block is reached.
                    in.skipBytes(108*num_days);
		} else {

                    // Per-day totals for each of the 27 profiles, plus a flag marking which days
                    // received any valid value.
                    int[][] total_tally_array = new int[num_days][27];
                    boolean[][] found_value_for_profile = new boolean[num_days][27];

                    for (int i = 0; i < num_days; i++) {
                        for (int j = 0; j < 27; j++) {
                            total_tally_array[i][j] = 0;
                            found_value_for_profile[i][j] = false;
                        }
                    }

		    // Read the data from disk and sum values for days we need in all appropriate profiles
		    //------------------------------------------------------------------------------------
                    for (int j = 0; j < 27; j++) {

			// Column j is needed if any shown, uncached profile lists it in its match row.
			boolean need_this = false;
                        for (int i = 0; i < 27; i++) {
                            if (profile_match_array[i][j] && show_profile[data_group][i] && profiles[data_group][i] == null) {
                                need_this = true;
			    }
			}

                        if (!need_this) {
                            // An unneeded column is skipped so the stream stays aligned on the
                            // next column.
                            in.skipBytes(num_days*4);
			} else {

			    // The column is read in one block and parsed from memory, which also keeps the
			    // file stream aligned at the column boundary.
			    byte[] bytes = new byte[num_days*4];
                            in.readFully(bytes);
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));

                            for (int i = 0; i < num_days; i++) {
                                int int_value = dis.readInt();
                                // Cells holding -32768 are missing and add nothing; a day counts
                                // as found only when at least one matching column has a value.
                                if (int_value != -32768) {
                                    for (int k = 0; k < 27; k++) {
                                        // Every profile matching column j gets the value; for
                                        // example, profile 4 sums columns 0, 9 and 18 for each
                                        // day.
                                        if (profile_match_array[k][j] && show_profile[data_group][k] && profiles[data_group][k] == null) {
                                            total_tally_array[i][k] += int_value;
                                            found_value_for_profile[i][k] = true;
					}
				    }
				}
			    }
                            dis.close();
			}
		    }

		    // Assign -32768 to days that had no valid values found
		    //------------------------------------------------------
                    for (int i = 0; i < num_days; i++) {
                        for (int j = 0; j < 27; j++) {
                            // A day with no value in any matching column becomes -32768, so
                            // combineDateStats can tell "no data" apart from a real total of 0.
                            if (!found_value_for_profile[i][j]) {
                                total_tally_array[i][j] = -32768;
			    }
			}
		    }

		    // Statistically combine data, where appropriate, and create the NarcsDataProfile objects
		    // needed to store the calculated data
		    //----------------------------------------------------------------------------------------
                    for (int i = 0; i < 27; i++) {
                        // Only profiles that are shown and still empty are built, so cached ones
                        // from earlier reads are kept.
                        if (show_profile[data_group][i] && profiles[data_group][i] == null) {
                            int[] values_for_this_profile = new int[num_days];
                            for (int j = 0; j < num_days; j++) {
                                values_for_this_profile[j] = total_tally_array[j][i];
			    }
                            // Per-day totals are turned into one value per x point for the current
                            // time window.
                            float[] final_values = combineDateStats(values_for_this_profile);
                            // Splits the profile index into its three base-3 parts for the profile
                            // object's type fields.
                            int[] profile_types_temp = getProfileTypes(i);
                            profiles[data_group][i] = new NarcsDataProfile(final_values,Color.black,data_group,i,3,profile_types_temp[0],profile_types_temp[1],profile_types_temp[2],group_names[data_group]);
			}
		    }
		}
	    }

            // Reached only after the whole stream was read; the y range is then computed from the
            // profiles just loaded.
            data_available = true;
            findMinMax();

	} catch (IOException e) {
	    // On a read failure the chart is marked as having no data, so updateGraph skips drawing;
	    // profiles built before the error stay cached.
	    e.printStackTrace();
	    data_available = false;
	} finally {
	    try {
		// The stream is closed on every path, and an error while closing is ignored.
		if (in != null)
		    in.close();
	    } catch (IOException e) {}
        }
    }


    //-----------------------------------------------------------------------------------------------
    //  Redraw the graph after changing the graph settings.
    //-----------------------------------------------------------------------------------------------
    public void changeSettings() {
	// Cached profiles are kept, so only newly shown profiles are read before the redraw.
	updateGraph();
    }


    //-----------------------------------------------------------------------------------------------
    //  Toss any loaded data and re-calculate relevant date intervals after a time window change.
    //-----------------------------------------------------------------------------------------------
    public void newTimeWindow() {
	// The cached values are per interval, so every profile must be rebuilt for the new window.
	data_available = false;

        for (int i = 0; i < num_data_groups + 5; i++) {
            for (int j = 0; j < 27; j++) {
                profiles[i][j] = null;
	    }
	}

	// Intervals are recomputed from the new global dates before updateGraph reads the data again.
	calculateDateIntervals();
	updateGraph();
    }


    //-----------------------------------------------------------------------------------------------
    //  Throw away all loaded data.
    //-----------------------------------------------------------------------------------------------
    public void removeProfiles() {
	// Only clears the cache; nothing is redrawn until the next update.
	data_available = false;
        for (int i = 0; i < num_data_groups + 5; i++) {
            for (int j = 0; j < 27; j++) {
                profiles[i][j] = null;
            }
        }
    }


    //-----------------------------------------------------------------------------------------------
    //  Force an update event.
    //-----------------------------------------------------------------------------------------------
    public void updateGraph() {
	// readData sets data_available, and the redraw below only happens if the read succeeded.
	if (file_name != null)
	    readData();
	if (data_available)
            if (isVisible() && isValid()) {
                // Each redraw makes a new image of the current size, stores the date positions for
                // mouse mapping, and paints it to the screen at once.
                offscreen_image = createImage(width,height);
                Graphics2D g = (Graphics2D) offscreen_image.getGraphics();
                drawGraph(g,0,0,width,height,true);
                g.dispose();
                Graphics screen = getGraphics();
                paintComponent(screen);
                screen.dispose();
            }
    }


    //-----------------------------------------------------------------------------------------------
    //  Decide which profiles we will show, based on the overall settings in the
    //  NarcsGlobals instance.  
    //-----------------------------------------------------------------------------------------------
    private void determineWhichProfilesToShow() {

        // Every profile starts as shown, and the rules below can only turn entries off.
        for (int i = 0; i < num_data_groups + 5; i++) {
            for (int j =0; j < 27; j++) {
                show_profile[i][j] = true;
	    }
	}

        // Each option array is indexed 0 = both, 1 = first kind only, 2 = second kind only.
        boolean[] show_data_groups = globals.getShowDataGroups();
        boolean[] pass_fail_options = new boolean[3];
        pass_fail_options[0] = globals.getShowPassedAndFailedQC();
        pass_fail_options[1] = globals.getShowPassedQC();
        pass_fail_options[2] = globals.getShowFailedQC();
        boolean[] sea_nonsea_options = new boolean[3];
        sea_nonsea_options[0] = globals.getShowSeaAndNonsea();
        sea_nonsea_options[1] = globals.getShowSea();
        sea_nonsea_options[2] = globals.getShowNonsea();
        boolean[] clear_cloud_options = new boolean[3];
        clear_cloud_options[0] = globals.getShowClearAndCloudy();
        clear_cloud_options[1] = globals.getShowClear();
        clear_cloud_options[2] = globals.getShowCloudy();

        for (int data_group = 0; data_group < num_data_groups + 5; data_group++) {
            // count runs from 0 to 26 as i*9 + j*3 + k, so a profile's index encodes its
            // pass/fail, sea and cloud options; index 13 is option 1 of each.
            int count = -1;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        count++;
                        // A hidden group hides all 27 of its profiles; otherwise a profile is
                        // shown only if all three of its options are enabled.
                        if (!show_data_groups[data_group]) {
                            show_profile[data_group][count] = false;
                        } else {
                            if (!pass_fail_options[i])
                                show_profile[data_group][count] = false;
                            if (!sea_nonsea_options[j])
                                show_profile[data_group][count] = false;
                            if (!clear_cloud_options[k])
                                show_profile[data_group][count] = false;
			}
		    }
		}
	    }
	}
    }


    //-----------------------------------------------------------------------------------------------
    //  Calculate the actual date intervals on which to base the graph, taking into account
    //  the type of time aggregation chosen by the user.  This may be monthly, weekly, etc.
    //-----------------------------------------------------------------------------------------------
    private void calculateDateIntervals() {

        // The window may start or end between records; the two scans widen it to the nearest
        // records that cover it.
        long start_date = globals.getCurrentStartDate();
        long end_date = globals.getCurrentEndDate();

        int start_time = dates.length - 1;

        // start_time ends on the last record dated on or before the start date, or on record 0.
        // Example: records 20000101, 20000102, 20000105 and a start of 20000103 give index 1.
        while (start_time > 0 && start_date < dates[start_time]) {
            start_time--;
	}

        int end_time = 0;

        // end_time ends on the first record dated on or after the end date, or on the last record;
        // with the same records, an end of 20000103 gives index 2.
        while (end_time < dates.length-1 && end_date > dates[end_time]) {
            end_time++;
	}

        // Number of records in the window, both ends included.
        int date_interval = end_time - start_time + 1;

	// Set date intervals as daily
        if (globals.getTimeWindowOption() == 0) {
            // Daily mode has one x point per record, each covering only its own record.
            number_of_x_points = date_interval;
            from_record = new int[number_of_x_points];
            to_record = new int[number_of_x_points];
            date_string = new String[number_of_x_points];
	    current_dates = new int[number_of_x_points];

	    for (int j = 0; j < number_of_x_points; j++) {
                from_record[j] = start_time + j;
                to_record[j] = start_time + j;

                // Splits the yyyymmdd record date; 20050314 gives year 2005, month 3, day 14.
                int year_n = dates[start_time+j] / 10000;
                int month_n = (dates[start_time+j] % 10000) / 100;
                int day_n = dates[start_time+j] % 100;

                // Two-digit year with a leading zero, so 2005 is labelled 3/14/05.
                String year_adj = "" + year_n % 100;
                if (year_n % 100 < 10)
                    year_adj = "0" + year_adj;
                date_string[j] = month_n + "/" + day_n + "/" + year_adj;

                current_dates[j] = year_n * 10000 + month_n * 100 + day_n;
            }
	}

	// Set date intervals as weekly
        else if (globals.getTimeWindowOption() == 1) {

            // Set start to the sunday on or before the start date
            Calendar calendar_date = Calendar.getInstance();
            // clear() removes the current time of day, so the comparisons below only use the date;
            // Calendar months count from 0, hence the -1.
            calendar_date.clear();
            calendar_date.set(dates[start_time]/10000,(dates[start_time]%10000)/100-1,dates[start_time]%100);
            // Moves back one day at a time until Sunday, so the first week contains the start
            // record.
            while (calendar_date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                calendar_date.add(Calendar.DAY_OF_MONTH,-1);
            }
            Calendar first_week_start = calendar_date;

            // Set end to the saturday on or after the end date
            calendar_date = Calendar.getInstance();
            calendar_date.clear();
            calendar_date.set(dates[end_time]/10000,(dates[end_time]%10000)/100-1,dates[end_time]%100);
            // Moves forward to Saturday, so the last week contains the end record.
            while (calendar_date.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                calendar_date.add(Calendar.DAY_OF_MONTH,1);
            }
            Calendar last_week_end = calendar_date;

            // Find number of weeks
            number_of_x_points = 0;
            // Counts 7-day steps from the start record's date; that date lies in the first week,
            // so this gives the same number of weeks as the loop that fills them below.
            Calendar current_date = Calendar.getInstance();
            current_date.clear();
            current_date.set(dates[start_time]/10000,(dates[start_time]%10000)/100-1,dates[start_time]%100);
            while (!current_date.after(last_week_end)) {
                number_of_x_points++;
                current_date.add(Calendar.DAY_OF_MONTH,7);
            }

            // Allocate proper vector sizes
            from_record = new int[number_of_x_points];
            to_record = new int[number_of_x_points];
            date_string = new String[number_of_x_points];
	    current_dates = new int [number_of_x_points];

            // Set date ranges for each week
            Calendar current_week = (Calendar) first_week_start.clone();
            // Works on a copy, so the first Sunday is not moved while stepping through the weeks.
            int record_index = 0;

            while (current_week.before(last_week_end)) {
                int year_n = current_week.get(Calendar.YEAR);
                int month_n = current_week.get(Calendar.MONTH)+1;
                int day_n = current_week.get(Calendar.DAY_OF_MONTH);

                // The Sunday and the Saturday six days later, both as yyyymmdd, set the inclusive
                // range of record dates for this week.
                int first_sunday_n = year_n*10000 + month_n*100 + day_n;
                String year_adj = "" + year_n % 100;
                if (year_n % 100 < 10)
                    year_adj = "0" + year_adj;

                current_week.add(Calendar.DAY_OF_MONTH,6);
                int end_year_n = current_week.get(Calendar.YEAR);
                int first_saturday_n = end_year_n*10000 + (current_week.get(Calendar.MONTH)+1)*100 + current_week.get(Calendar.DAY_OF_MONTH);
                String end_year_adj = "" + end_year_n % 100;
                if (end_year_n % 100 < 10)
                    end_year_adj = "0" + end_year_adj;

                date_string[record_index] = month_n + "/" + day_n + "/" + year_adj;
		current_dates[record_index] = year_n * 10000 + month_n * 100 + day_n;
                from_record[record_index] = -32768;
                to_record[record_index] = -32768;

                // All records are scanned, not only those in the window, so a week at either edge
                // also counts records from its days outside the window.
                for (int i = 0; i < dates.length; i++) {
                    if (dates[i] >= first_sunday_n && dates[i] <= first_saturday_n) {
                        if (from_record[record_index] == -32768)
                            from_record[record_index] = i;
                        to_record[record_index] = i;
                    }
                }
                record_index++;
                // The Saturday plus one day is the next Sunday; the loop ends once that day is no
                // longer before the last Saturday.
                current_week.add(Calendar.DAY_OF_MONTH,1);
            }
	}

        // Set date intervals as monthly
	else if (globals.getTimeWindowOption() == 2) {
	    // Month day info
	    int start_year_month = dates[start_time] / 100;
	    // Dividing by 100 drops the day, giving yyyymm; 20050314 becomes 200503.
	    int end_year_month = dates[end_time] / 100;

            // If the window lies in one month there is a single point covering all records from
            // start_time to end_time.
            if (start_year_month == end_year_month) {
		number_of_x_points = 1;
		from_record = new int[number_of_x_points];
		to_record = new int[number_of_x_points];
		from_record[0] = start_time;
		to_record[0] = end_time;
                date_string = new String[1];

                int year_n = start_year_month / 100;
                int month_n = start_year_month % 100;
		date_string[0] = month_n + "/" + year_n;
                current_dates = new int[1];
                current_dates[0] = year_n * 10000 + month_n * 100 + 1;
	    }

	    // Allocate and fill main data structures
            else {
                // Counts the months from start to end, both included, rolling December over into
                // January of the next year (199911, 199912, 200001).
                number_of_x_points = 0;
                int year_month = start_year_month;
                while (year_month <= end_year_month) {
                    int year_n = year_month / 100;
                    int month_n = year_month % 100;
                    month_n++;
                    if (month_n > 12) {
                        month_n = 1;
                        year_n++;
                    }
                    year_month = year_n * 100 + month_n;
                    number_of_x_points++;
		}

		from_record = new int[number_of_x_points];
		to_record = new int[number_of_x_points];
                date_string = new String[number_of_x_points];
		current_dates = new int[number_of_x_points];

		// Read the data for each month in the series
		//---------------------------------------------
                int month_counter = 0;
                // Each month's range only uses records inside start_time..end_time, so edge months
                // count only days in the window.
                year_month = start_year_month;
                while (year_month <= end_year_month) {

                    int year_n = year_month / 100;
                    int month_n = year_month % 100;
		    from_record[month_counter] = -32768;
		    to_record[month_counter] = -32768;

                    // A month without any record keeps -32768 as its range, and combineDateStats
                    // then marks its value missing.
                    for (int i = start_time; i <= end_time; i++) {
                        if (dates[i] / 100 == year_month) {
                            if (from_record[month_counter] == -32768) {
                                from_record[month_counter] = i;
			    }
                            to_record[month_counter] = i;
			}
		    }

                    // Monthly labels use the full year; each point's date is the first of its
                    // month.
                    date_string[month_counter] = month_n + "/" + year_n;
		    current_dates[month_counter] = year_n * 10000 + month_n * 100 + 1;
		    month_counter++;

                    month_n++;
                    if (month_n > 12) {
                        month_n = 1;
                        year_n++;
		    }
                    year_month = year_n * 100 + month_n;
                }
	    }
	}
    }


    //-----------------------------------------------------------------------------------------------
    //  Perform the arithmetic (sum) required to prepare the aggregate values for the given profile.
    //-----------------------------------------------------------------------------------------------
    private float[] combineDateStats(int[] values) {

	// Sums per-day values into one value per x point, using the record ranges from
	// calculateDateIntervals, so it must run after that method for the same window.
	float[] values_to_return = new float[number_of_x_points];
	Arrays.fill(values_to_return,0f);
	boolean[] found_valid_value = new boolean[number_of_x_points];
	Arrays.fill(found_valid_value,false);

	for (int i=0; i < number_of_x_points; i++) {
            // Intervals without any records keep -32768 as their range and are skipped
            for (int j = from_record[i]; j >= 0 && j <= to_record[i]; j++) {
                // Missing days are skipped; for a range with values 10, -32768 and 7, the sum is
                // 17.
                if (values[j] != -32768) {
                    values_to_return[i] += values[j];
                    found_valid_value[i] = true;
		}
	    }
	}

	// A point whose range had no valid day becomes -32768, which drawMainGraph draws as a gap and
	// findMinMax ignores.
	for (int i=0; i < number_of_x_points; i++) {
            if (!found_valid_value[i]) {
                values_to_return[i] = -32768;
	    }
	}

	return values_to_return;
    }


    //-----------------------------------------------------------------------------------------------
    //  Update the maximum and minimum limits displayed in the y-axis of the plot after a change
    //  in relevant variables.  
    //-----------------------------------------------------------------------------------------------
    private void findMinMax() {
        // Option 2 takes the manual limits from globals as they are; the other options derive the
        // range from the loaded data.
        if (globals.getSampleSizeMinMaxOption() == 2) {
            min_count = globals.getSampleSizeManualMin();
            max_count = globals.getSampleSizeManualMax();
	}
	else {
	    // Sentinels that any real value replaces; if they are still in place after the scan, no
	    // usable value was found.
	    min_count = 9999999;
	    max_count = -9999999;

            for (int i = 0; i < num_data_groups + 5; i++) {
                for (int j = 0; j < 27; j++) {
                    if (show_profile[i][j] && profiles[i][j] != null) {
			float[] temp_array = profiles[i][j].getValues();
                        for (int k = 0; k < temp_array.length; k++) {
                            // Negative values, including the -32768 marker, are left out of the
                            // range.
                            if (temp_array[k] >= 0) {
                                min_count = Math.min(min_count,(int) temp_array[k]);
                                max_count = Math.max(max_count,(int) temp_array[k]);
			    }
			}
		    }
		}
	    }

            // With no data the range falls back to 0..100.
            if (min_count == 9999999)
                min_count = 0;
            if (max_count == -9999999)
                max_count = 100;
            // Option 1 keeps the data maximum but pins the axis to start at zero; for values
            // 12..480 the axis becomes 0..480.
            if (globals.getSampleSizeMinMaxOption() == 1)
                min_count = 0;
	}
    }


    //-----------------------------------------------------------------------------------------------
    //  Return descriptions of all of the profiles in this plot plus an integer key that can be 
    //  used by NarcsGlobals methods to look up style settings for that profile.
    //-----------------------------------------------------------------------------------------------
    public Vector getProfileData() {
        // Returns a two-element Vector: a String[] of descriptions and an int[] of matching codes,
        // both in the same group-then-profile order.
        Vector vec = new Vector();
	Vector code_vec = new Vector();
        String[] qc_names = {"Pass/Fail", "Pass", "Fail"};
        String[] sea_names = {"Sea/Nonsea", "Sea", "Nonsea"};
        String[] cloud_names = {"Clear/Cloudy", "Clear", "Cloudy"};

        for (int i = 0; i < num_data_groups + 5; i++) {
            for (int j = 0; j < 27; j++) {
                // Calls methods on the profile of every shown entry, so readData must have built
                // them first.
                if (show_profile[i][j]) {
                    String label_n = profiles[i][j].getLabel();
		    int QC = profiles[i][j].getQCType();
		    int sea = profiles[i][j].getTerrainType();
		    int cloud = profiles[i][j].getCloudType();
                    vec.add(label_n + "  " + qc_names[QC] + "  " + sea_names[sea] + "  " + cloud_names[cloud]);
		    // The code is group*100 + profile; profile indices stay below 27, so the two parts can
		    // be split again (group 2, profile 13 gives 213).
		    code_vec.add(new Integer(i*100+j));
		}
	    }
	}

	String[] return_array = new String[vec.size()];
	int[] return_array_2 = new int [code_vec.size()];

        for (int i = 0; i < vec.size(); i++) {
	    return_array[i] = (String) vec.elementAt(i);
	    return_array_2[i] = ((Integer) code_vec.elementAt(i)).intValue();
	}

	Vector vec_to_return = new Vector(2);
	vec_to_return.add(return_array);
	vec_to_return.add(return_array_2);

	return vec_to_return;
    }


    //-----------------------------------------------------------------------------------------------
    //  Draw the background -- given the specified size.
    //-----------------------------------------------------------------------------------------------
    public void drawBackgroundImage(Graphics2D g, int x, int y, int w, int h) {
	// Renders a complete copy into another Graphics: it empties the cache, recomputes the
	// intervals and reads again before drawing.
	data_available = false;
        for (int i = 0; i < num_data_groups + 5; i++) {
            for (int j = 0; j < 27; j++) {
                profiles[i][j] = null;
	    }
	}
	calculateDateIntervals();
        // A block offset of -32768 means there is nothing to read, so data_available stays false
        // and nothing is drawn.
        if (block_offset != -32768)
	    readData();
	if (data_available) {
            // The legend takes the right 15% of the width and the chart the rest; with w=1000 that
            // is 150 and 850 pixels.
            int size_of_legend = (int) (w * 0.15);
            int width_of_graph = w - size_of_legend;
            drawLegend(g,x + width_of_graph,y,size_of_legend,h);
            drawGraph(g,x,y,width_of_graph,h);
	}
    }


    //-----------------------------------------------------------------------------------------------
    //  Fill a 2D boolean array that hard-codes rules about which profiles match which other profiles.
    //  This is an enormous and ugly method.
    //-----------------------------------------------------------------------------------------------
    private void fillProfileMatchArray() {
        // Writing each profile index as digits a=i/9, b=(i/3)%3, c=i%3, the rows pick columns by
        // those digits; every cell not set below stays false.
        profile_match_array = new boolean[27][27];

        for (int i = 0; i < 27; i++) {
            for (int j = 0; j < 27; j++) {
                profile_match_array[i][j] = false;
	    }
	}

        // Profile 0 is the sum of all 27 columns.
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

        // Row 1 takes columns whose last digit is 0, and row 2 those whose last digit is 1.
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

        // Row 3 takes columns whose middle digit is 0; row 4 narrows this to columns 0, 9 and 18,
        // where the last digit is 0 as well.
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

        // Row 9 takes columns whose first digit is 0 or 2, which are 0-8 and 18-26.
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

        // Row 18 takes columns whose first digit is 1 (9-17); the rows after it pick smaller
        // subsets of that block.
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
     * Splits a profile index 0..26 into base-3 digits, in the same order as the loops in
     * determineWhichProfilesToShow; 13 gives 1, 1, 1 and 26 gives 2, 2, 2.
     */
    private int[] getProfileTypes(int number) {
	int[] to_return = new int[3];
        to_return[0] = number/9;
        to_return[1] = (number/3)%3;
        to_return[2] = number%3;
	return to_return;
    }
}
