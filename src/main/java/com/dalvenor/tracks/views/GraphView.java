/*
 * Draws a trackable's data as a connected line graph, with y taken from the ContentValue column
 * and x from either the DateStamp column or the row's position, toggled by tapping the view. Each
 * onDraw fetches a fresh cursor. findBounds walks it once to fill the shared Bounds with the
 * minimum and maximum x and y. drawData then walks it again to scale each row into pixels and join
 * consecutive points. Bounds reads the current axis choice too, so both passes use the same x
 * source.
 */
package com.dalvenor.tracks.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalvenor.tracks.R;
import com.dalvenor.tracks.trackable.Trackable;

public class GraphView extends View implements View.OnClickListener {

    enum X_AXIS_OPTIONS{Date,Position};

    X_AXIS_OPTIONS current_x_axis = X_AXIS_OPTIONS.Position;


    Bounds mBounds = new Bounds();

    Paint paint;

    int count=0;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        setOnClickListener(this);
    }

    public void setTrackable(Trackable trackable) {
        this.trackable = trackable;
    }

    Trackable trackable;

    @Override
    public void onDraw(Canvas canvas) {

        paint.setColor(Color.BLACK);

        paint.setTextSize(20);

        // Labels the active x axis at the bottom-left, with the text baseline on the view's bottom
        // edge.
        canvas.drawText(current_x_axis.name(), 0, getHeight(), paint);
        paint.setColor(getContext().getResources().getColor(R.color.primary_faded));

        paint.setStrokeWidth(4);

        if(trackable != null){

            Cursor c = trackable.getData();

            // Both findBounds and drawData read the first row without checking, so an empty cursor
            // must return here, after closing it.
            if(c.getCount() == 0) {
                c.close();
                return;
            }

            this.findBounds(c);

            this.drawData(c,canvas);

            c.close();
        }




    }



    private void drawData(Cursor c, Canvas canvas) {
        count++;

        // Row k (k ≥ 1) writes its segment into slots 4k to 4k+3, so the first four floats stay
        // zero.
        float[] points = new float[c.getCount()*4];


        boolean is_first = true;

        float last_x = 0;
        float last_y = 0 ;
        double x=0;
        int position = 0;

        c.moveToFirst();

        do{


            double y;

            // Must match the x source Bounds used, or points scale against the wrong range.
            switch (current_x_axis){
                case Date:
                    x = c.getLong(c.getColumnIndex("DateStamp"));
                    break;
                case Position:
                    x = c.getPosition();
                    break;
            }

            y = c.getFloat(c.getColumnIndex("ContentValue"));

            if(is_first){
                is_first = false;

                // Scales into view pixels. For example, x 5 with min_x 0 and width 10 on a 200 px
                // view gives 100. y is flipped, since the canvas counts down from the top.
                last_x = (float)((x - mBounds.min_x) / mBounds.width()) * getWidth();
                last_y = getHeight() - (float)((y - mBounds.min_y) / mBounds.height()) * getHeight() ;

            }else{

                // Each segment starts where the previous row's point ended, chaining rows into one
                // polyline.
                points[position*4] = last_x;//start x

                points[position*4+1] = last_y; //start y

                points[position*4+2] = (float)((x - mBounds.min_x)/ mBounds.width()) * getWidth();//finish x

                points[position*4+3] = getHeight() - (float)((y - mBounds.min_y)/ mBounds.height()) * getHeight();//finish y

                last_x = points[position*4+2]; //store finish x as new start

                last_y = points[position*4+3]; //store finish y as new start
            }
            position++;
        }while(c.moveToNext());


        canvas.drawLines(points,paint);


    }

    private void findBounds(Cursor c) {
        c.moveToFirst();
        if(c.getCount() > 0){
            // Seeds min and max from the first row, so the bounds start at real values rather than
            // zero.
            mBounds.reset(c);

            do{
                mBounds.updateBounds(c);
            }while(c.moveToNext());

            // Equal values would divide by a zero height; widening it draws them as a flat line
            // across the middle.
            if(mBounds.height() == 0){
                mBounds.min_y -= 1;
                mBounds.max_y += 1;
            }

            Log.i("Found Bounds: ",mBounds.toString());
        }

    }

    @Override
    public void onClick(View v) {
        changeAxis();
    }

    /**
     * invalidate schedules a redraw, which recomputes the bounds and points for the new axis.
     */
    private void changeAxis() {
        switch(current_x_axis){
            case Date:current_x_axis = X_AXIS_OPTIONS.Position;break;
            case Position:current_x_axis = X_AXIS_OPTIONS.Date;break;
        }
        this.invalidate();

    }


    public class Bounds{
        /**
         * Holds either epoch milliseconds or row indices, depending on the axis, so it is a long.
         */
        long max_x;
        long min_x;
        double max_y;
        double min_y;

        public void reset(Cursor c)
        {
            c.moveToFirst();

            switch (current_x_axis){
                case Date:max_x = c.getLong(c.getColumnIndex("DateStamp"));break;
                case Position:max_x = c.getPosition();break;
            }
            min_x = max_x;
            c.moveToFirst();
            max_y = c.getDouble(c.getColumnIndex("ContentValue"));
            min_y = max_y;
        }

        public void updateBounds(Cursor c){
            // In Position mode x is the cursor row index, so five rows give min_x 0, max_x 4 and a
            // width of 4.
            Long x = 0l;
            switch (current_x_axis){
                case Date:x = c.getLong(c.getColumnIndex("DateStamp"));break;
                case Position:x = (long)c.getPosition();break;
            }
            Double y = c.getDouble(c.getColumnIndex("ContentValue"));
            if(x > max_x)
                max_x = x;
            if(y > max_y)
                max_y = y;
            if(x < min_x)
                min_x = x;
            if(y < min_y)
                min_y = y;
        }

        /**
         * Returned as a double so drawData's scaling divides in floating point, not integer
         * arithmetic.
         */
        public double width() {
            return max_x - min_x;
        }

        public double height() {
            return max_y - min_y;
        }

        public String toString(){
            return "Min X: "+min_x+" Max X: "+max_x+" Min Y: "+min_y+" Max Y:"+max_y;
        }
    }
}
