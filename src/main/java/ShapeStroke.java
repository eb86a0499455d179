import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/*
** ShapeStroke draws a line as a row of shapes instead of a solid pen.  The
**  shapes are stamped along the flattened path every advance units, taken
**  in turn from the array and turned to the direction of the path.
*/
public class ShapeStroke implements Stroke
{
	private Shape[] shapes;
	private float advance;

	public ShapeStroke(Shape[] shapes, float advance)
	{
	   this.shapes = shapes;
	   this.advance = advance;
	}

	public Shape createStrokedShape(Shape shape)
	{
	   GeneralPath stroked_shape = new GeneralPath();
	   // A flatness of 1.0 turns curves into straight pieces, so only move, line and close
	   // segments arrive, and coords[0..1] always holds the segment's end point.
	   PathIterator path = shape.getPathIterator(null, 1.0);
	   float[] coords = new float[6];
	   float move_x = 0, move_y = 0, last_x = 0, last_y = 0;
	   float next_stamp = 0;
	   int shape_num = 0;

	   while (!path.isDone())
	   {
	      int segment_type = path.currentSegment(coords);
	      if (segment_type == PathIterator.SEG_MOVETO)
	      {
	         move_x = last_x = coords[0];
	         move_y = last_y = coords[1];
	         // Each subpath starts stamping again at its own first point.
	         next_stamp = 0;
	      }
	      else
	      {
	         if (segment_type == PathIterator.SEG_CLOSE)
	         {
	            // A close is handled as a straight line back to where the subpath started.
	            coords[0] = move_x;
	            coords[1] = move_y;
	         }

	         float dx = coords[0] - last_x;
	         float dy = coords[1] - last_y;
	         float length = (float) Math.sqrt(dx*dx + dy*dy);
	         double angle = Math.atan2(dy, dx);

	         //---------- stamp a shape at every advance along this segment
	         while (next_stamp < length && advance > 0)
	         {
	            AffineTransform transform = new AffineTransform();
	            transform.translate(last_x + dx*next_stamp/length, last_y + dy*next_stamp/length);
	            transform.rotate(angle);
	            // Each shape is drawn with its origin at the stamp point and its x axis along the
	            // segment.
	            stroked_shape.append(transform.createTransformedShape(shapes[shape_num]), false);
	            shape_num = (shape_num + 1) % shapes.length;
	            next_stamp += advance;
	         }
	         // Carries the leftover distance into the next segment, so spacing runs on past
	         // corners. With advance 10 on a 25-long segment, stamps fall at 0, 10 and 20, and the
	         // next one lands 5 into the following segment.
	         next_stamp -= length;

	         last_x = coords[0];
	         last_y = coords[1];
	      }
	      path.next();
	   }

	   return stroked_shape;
	}
}
