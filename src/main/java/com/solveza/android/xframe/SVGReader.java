/*
 * Turns SVG symbol markup into bitmap icons for Android. open scans the markup with regular
 * expressions for each symbol and its path elements, records each path's fill, tokenizes each d
 * string with getdata, and stores both by symbol id in two instance maps, so getIcon can only draw
 * ids an earlier open stored. getIcon looks up one id and scales its commands from a 1024-unit
 * square. svgPaths builds one android Path per path element, passing arcs to computeArc to get
 * center form, and each Path is paired with a Paint in its fill color. Both lists go to
 * CanvasView, which paints them into a bitmap once. XIcon holds markup text shared by all
 * instances, and three public math helpers round values, measure distances and find circle
 * centers.
 */
package com.solveza.android.xframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws nothing itself; the View base supplies getContext() for each CanvasView returned, and the
 * two maps below are the only instance state, filled by open and read by getIcon.
 */
public class SVGReader extends View{
    /**
     * Keyed by symbol id: one entry per path element of the symbol, each a list of commands, each
     * command either [letter] or [letter, argument text] as built by getdata. A repeated id
     * replaces the earlier entry, and open never clears the map, so calls accumulate.
     */
    private HashMap<String, List<List<List<String>>>> svgDatas = new HashMap<String, List<List<List<String>>>>();
    /**
     * Same keys as svgDatas, holding one fill string per path element in the same order, with
     * #000000 when the path has no fill attribute.
     */
    private HashMap<String,List<String>> svgColors = new HashMap<>();
    public SVGReader(Context context) {
        super(context);
    }
    /**
     * Reads the markup stored in XIcon, so XIcon.set must come first; if it was never set, the
     * null text is treated as empty and nothing is loaded.
     */
    public void open(String[] names){
        String fileStr=SVGReader.XIcon.get();
        open(fileStr,names);
    }
    public void open(String fileStr,String[] names){
        String str="";
        if(fileStr!=null) {
            // Text containing file: is handed to XSystem.getFileString, and any other text is used
            // as the markup itself.
            if (fileStr.contains("file:")) {
                str = XSystem.getFileString(fileStr);
            } else {
                str = fileStr;
            }
        }
        // With no names given, .*? lets every symbol id match; otherwise each name becomes one
        // alternative of the group, written into the pattern as is.
        String regEXName=".*?";
        if(names!=null&&names.length>0){
            regEXName=XSystem.join(names,"|");
        }
        // Without DOTALL, . stops at line breaks, so a symbol from its opening tag to its closing
        // symbol> must sit on one line, and its first path must close with ></path>. Group 1 is
        // the id; the whole match is searched again below to reach every path inside it.
        String regEx = "<symbol id=\"("+regEXName+")\".*?<path d=\"(.*?)\".*?></path>.*?symbol>";
        String regExPath = "<path d=\"(.*?)\".*?</path>";
        String regExFill = "fill=\"(.*?)\"";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        while(m.find()) {
            String name=m.group(1);
            String findPath=m.group();
            Pattern p1 = Pattern.compile(regExPath);
            Matcher m1 = p1.matcher(findPath);
            List<List<List<String>>> listdata = new ArrayList<List<List<String>>>();
            List<String> colors=new ArrayList<>();
            // The fill is searched only inside this path's own matched text, from <path d= to
            // </path>, so a fill set on the symbol element itself is not seen.
            while(m1.find()){
                Pattern p2 = Pattern.compile(regExFill);
                Matcher m2 = p2.matcher(m1.group());
                if(m2.find()){
                    colors.add(m2.group(1));
                }else{
                    colors.add("#000000");
                }
                String data=m1.group(1);
                listdata.add(getdata(data));
            }
            svgDatas.put(name, listdata);
            svgColors.put(name,colors);
        }
    }
    /**
     * Both short overloads pass black as the border color; this one also passes an empty fill, so
     * each path keeps the color open read for it.
     */
    public SVGReader.CanvasView getIcon(int width,int height,String name){
        return getIcon(width,height,name,"","#000000");
    }
    public SVGReader.CanvasView getIcon(int width,int height,String name,String fillcolor){
        return getIcon(width,height,name,fillcolor,"#000000");
    }
    public SVGReader.CanvasView getIcon(int width,int height,String name,String fillcolor,String bordercolor){
        // Before any successful open, this returns a CanvasView holding a blank transparent bitmap
        // of the requested size.
        if(svgDatas.size()==0){
            return new SVGReader.CanvasView(getContext(),null,null,width,height);
        }
        // Icons are drawn as if authored on a 1024-unit square, scaled by the shorter side so they
        // fit and sit at the top-left. For example 48 by 64 gives scale 0.046875, so the icon
        // fills 48 by 48 and the bottom 16 rows stay empty; 10 times that is about 0.47, which the
        // next line raises to 1.
        float scale=width<height?(float)width/1024:(float)height/1024;
        float lineWidth=10.0f*scale;
        lineWidth=lineWidth<1?1:lineWidth;
        // An id that open never stored yields null here, and the loop below then throws
        // NullPointerException.
        List<List<List<String>>> datas = svgDatas.get(name);
        List<Path> paths=new ArrayList<>();
        List<String> colors=svgColors.get(name);
        List<Paint> paints=new ArrayList<>();
        for(List<List<String>> data:datas){
            paths.add(svgPaths(data,lineWidth,scale,fillcolor,bordercolor));
            Paint paint=new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(lineWidth);
            paints.add(paint);
        }
        // colors holds one entry per path, in the same order as datas, because open adds one of
        // each per matched path. A non-empty fillcolor replaces every path's own fill. A fill of
        // none draws nothing, and currentColor takes the default black.
        for(int i=0;i<colors.size();i++){
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so one
            // unreadable fill value aborts the whole icon.
            String color=!TextUtils.isEmpty(fillcolor)?fillcolor:colors.get(i);
            paints.get(i).setColor(color.equals("none")?Color.TRANSPARENT:Color.parseColor(color.equals("currentColor")?"#000000":color));
        }
        // Paths and paints travel by index; CanvasView draws path i with paint i.
        return new SVGReader.CanvasView(getContext(),paths,paints,width,height);
    }


    /**
     * 由传入的path数据生成Path
     **/
    private  Path svgPaths(List<List<String>> datas,float linewidth,float scale,String fillcolor,String bordercolor){
        // Walks the commands in order, keeping the current point in end_x and end_y; every number
        // is multiplied by scale as it is read, so relative offsets are scaled too. Each case
        // loops over its arguments in groups of its arity, so repeated groups after one letter
        // draw repeated segments. A count that is not a multiple of the arity throws
        // ArrayIndexOutOfBoundsException, and a token that is not a number throws
        // NumberFormatException.
        Path svgPath=new Path();
        float end_x=0,end_y=0,x1=0,x2=0,y1=0,y2=0;
        float saveEndX=0,saveEndY=0;
        // startX and startY hold the start of the current subpath, where z returns the current point.
        float startX=0,startY=0;
        // x2y2 records whether the last command drawn was a cubic, so S and s know whether x2 and
        // y2 still hold that cubic's second control point.
        boolean x2y2=false;
        // count is the 1-based index of the current command, which lets T and t look back at
        // datas.get(count - 2), the command before it.
        int count=0;
        for(List<String> i:datas){
            String[] pathDouble=new String[0];
            // A command such as z is stored as just [letter], leaving pathDouble empty.
            if(i.size()>1) {
                pathDouble = i.get(1).trim().split("[\\s,]+");
            }
            count++;
            switch (i.get(0)) {
                case "M":
                    for (int j = 0; j < pathDouble.length; j += 2) {
                        end_x = Float.parseFloat(pathDouble[j]) * scale;
                        end_y = Float.parseFloat(pathDouble[j + 1]) * scale;
                        svgPath.moveTo(end_x, end_y);
                    }
                    startX=end_x;
                    startY=end_y;
                    // An absolute move clears the point saved by m, so a later m starts from the
                    // current point again.
                    saveEndX=0;
                    saveEndY=0;
                    x2y2 = false;
                    break;
                case "m":
                    // A relative move starts from the point saved by the last m when both its
                    // coordinates are positive, otherwise from the current point. For example,
                    // with (20,30) saved and the current point at (50,60), m 5 5 moves to (25,35).
                    if(saveEndX>0&&saveEndY>0){
                        end_x=saveEndX;
                        end_y=saveEndY;
                    }
                    for (int j = 0; j < pathDouble.length; j += 2) {
                        end_x += Float.parseFloat(pathDouble[j]) * scale;
                        end_y += Float.parseFloat(pathDouble[j + 1]) * scale;
                        svgPath.moveTo(end_x, end_y);
                    }
                    saveEndX=end_x;
                    saveEndY=end_y;
                    startX=end_x;
                    startY=end_y;
                    x2y2 = false;
                    break;
                case "L":
                    for (int j = 0; j < pathDouble.length; j += 2) {
                        end_x = Float.parseFloat(pathDouble[j]) * scale;
                        end_y = Float.parseFloat(pathDouble[j + 1]) * scale;
                        svgPath.lineTo(end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "l":
                    for (int j = 0; j < pathDouble.length; j += 2) {
                        end_x += Float.parseFloat(pathDouble[j]) * scale;
                        end_y += Float.parseFloat(pathDouble[j + 1]) * scale;
                        svgPath.lineTo(end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "H":
                    for (String aPathDouble : pathDouble) {
                        end_x = Float.parseFloat(aPathDouble) * scale;
                        svgPath.lineTo(end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "h":
                    for (String aPathDouble : pathDouble) {
                        end_x += Float.parseFloat(aPathDouble) * scale;
                        svgPath.lineTo(end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "V":
                    for (String aPathDouble : pathDouble) {
                        end_y = Float.parseFloat(aPathDouble) * scale;
                        svgPath.lineTo(end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "v":
                    for (String aPathDouble : pathDouble) {
                        end_y += Float.parseFloat(aPathDouble) * scale;
                        svgPath.lineTo(end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "C":
                    // Each group of six is two control points and an end point; x2 and y2 are kept
                    // for a following S or s to reflect.
                    for (int j = 0; j < pathDouble.length; j += 6) {
                        x1 = Float.parseFloat(pathDouble[j]) * scale;
                        y1 = Float.parseFloat(pathDouble[j + 1]) * scale;
                        x2 = Float.parseFloat(pathDouble[j + 2]) * scale;
                        y2 = Float.parseFloat(pathDouble[j + 3]) * scale;
                        end_x = Float.parseFloat(pathDouble[j + 4]) * scale;
                        end_y = Float.parseFloat(pathDouble[j + 5]) * scale;
                        svgPath.cubicTo(x1, y1, x2, y2, end_x, end_y);
                    }
                    x2y2 = true;
                    break;
                case "c":
                    for (int j = 0; j < pathDouble.length; j += 6) {
                        // Both control points are offset from the segment's start, since end_x and
                        // end_y are advanced only after them.
                        x1 = end_x + Float.parseFloat(pathDouble[j]) * scale;
                        y1 = end_y + Float.parseFloat(pathDouble[j + 1]) * scale;
                        x2 = end_x + Float.parseFloat(pathDouble[j + 2]) * scale;
                        y2 = end_y + Float.parseFloat(pathDouble[j + 3]) * scale;
                        end_x += Float.parseFloat(pathDouble[j + 4]) * scale;
                        end_y += Float.parseFloat(pathDouble[j + 5]) * scale;
                        svgPath.cubicTo(x1, y1, x2, y2, end_x, end_y);
                    }
                    x2y2 = true;
                    break;
                case "S":
                    for (int j = 0; j < pathDouble.length; j += 4) {
                        float tx2 = Float.parseFloat(pathDouble[j]) * scale;
                        float ty2 = Float.parseFloat(pathDouble[j + 1]) * scale;
                        // S and s reflect the previous cubic's second control point through the
                        // current point, but only when the previous command or segment was a cubic
                        // (x2y2). For example, with the current point at (10,10) and the previous
                        // x2,y2 at (6,8), the first control point is (14,12). Otherwise the
                        // current point is used.
                        x1 = x2y2 || j > 0 ? (end_x * 2) - x2 : end_x;
                        y1 = x2y2 || j > 0 ? (end_y * 2) - y2 : end_y;
                        x2 = tx2;
                        y2 = ty2;
                        end_x = Float.parseFloat(pathDouble[j + 2]) * scale;
                        end_y = Float.parseFloat(pathDouble[j + 3]) * scale;
                        svgPath.cubicTo(x1, y1, x2, y2, end_x, end_y);
                    }
                    x2y2 = true;
                    break;
                case "s":
                    for (int j = 0; j < pathDouble.length; j += 4) {
                        float tx2 = end_x + Float.parseFloat(pathDouble[j]) * scale;
                        float ty2 = end_y + Float.parseFloat(pathDouble[j + 1]) * scale;
                        x1 = x2y2 || j > 0 ? (end_x * 2) - x2 : end_x;
                        y1 = x2y2 || j > 0 ? (end_y * 2) - y2 : end_y;
                        x2 = tx2;
                        y2 = ty2;
                        end_x += Float.parseFloat(pathDouble[j + 2]) * scale;
                        end_y += Float.parseFloat(pathDouble[j + 3]) * scale;
                        svgPath.cubicTo(x1, y1, x2, y2, end_x, end_y);
                    }
                    x2y2 = true;
                    break;
                case "Q":
                    for (int j = 0; j < pathDouble.length; j += 4) {
                        // x1 and y1 keep the control point so a following T or t can reflect it
                        // through the new current point.
                        x1 = Float.parseFloat(pathDouble[j]) * scale;
                        y1 = Float.parseFloat(pathDouble[j + 1]) * scale;
                        end_x = Float.parseFloat(pathDouble[j + 2]) * scale;
                        end_y = Float.parseFloat(pathDouble[j + 3]) * scale;
                        svgPath.quadTo(x1, y1, end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "q":
                    for (int j = 0; j < pathDouble.length; j += 4) {
                        x1 = end_x + Float.parseFloat(pathDouble[j]) * scale;
                        y1 = end_y + Float.parseFloat(pathDouble[j + 1]) * scale;
                        end_x += Float.parseFloat(pathDouble[j + 2]) * scale;
                        end_y += Float.parseFloat(pathDouble[j + 3]) * scale;
                        svgPath.quadTo(x1, y1, end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "T":
                    for (int j = 0; j < pathDouble.length; j += 2) {
                        // T and t take only an end point. The control point is the previous
                        // quadratic's control point reflected through the current point, or the
                        // current point when the command before was not a quadratic.
                        boolean quad = j > 0 || (count > 1 && "QqTt".contains(datas.get(count - 2).get(0)));
                        x1 = quad ? (end_x * 2) - x1 : end_x;
                        y1 = quad ? (end_y * 2) - y1 : end_y;
                        end_x = Float.parseFloat(pathDouble[j]) * scale;
                        end_y = Float.parseFloat(pathDouble[j + 1]) * scale;
                        svgPath.quadTo(x1, y1, end_x, end_y);
                    }
                    x2y2 = false;
                    break;
                case "t":
                    for (int j = 0; j < pathDouble.length; j += 2) {
                        boolean quad = j > 0 || (count > 1 && "QqTt".contains(datas.get(count - 2).get(0)));
                        x1 = quad ? (end_x * 2) - x1 : end_x;
                        y1 = quad ? (end_y * 2) - y1 : end_y;
                        end_x += Float.parseFloat(pathDouble[j]) * scale;
                        end_y += Float.parseFloat(pathDouble[j + 1]) * scale;
                        svgPath.quadTo(x1, y1, end_x, end_y);
                    }

                    x2y2 = false;
                    break;
                case "A":
                case "a": {
                    // Each arc takes seven tokens: the two radii, the rotation in degrees (not
                    // scaled), two flags and the end point. A flag counts as set for any token
                    // other than 0, and flags must stand as separate tokens for the split to find
                    // them.
                    for (int j = 0; j < pathDouble.length; j += 7) {
                        x1 = end_x;
                        y1 = end_y;
                        double RX = Double.parseDouble(pathDouble[j]) * scale;
                        double RY = Double.parseDouble(pathDouble[j + 1]) * scale;
                        double X_ROTATION = Double.parseDouble(pathDouble[j + 2]);
                        Boolean FLAG1 = !pathDouble[j + 3].equals("0");
                        Boolean FLAG2 = !pathDouble[j + 4].equals("0");
                        // For a, the end point is offset from the current point held in x1 and y1;
                        // for A, it is used as given.
                        double X=(i.get(0).equals("a")?x1:0)+(Double.parseDouble(pathDouble[j + 5])*scale);
                        double Y=(i.get(0).equals("a")?y1:0)+(Double.parseDouble(pathDouble[j + 6])*scale);
                        HashMap<String,Float> map= computeArc(x1, y1, RX, RY, X_ROTATION, FLAG1, FLAG2, X, Y);
                        RectF rectf=new RectF(map.get("left"),map.get("top"),map.get("right"),map.get("bottom"));
                        // With this arcTo overload, Path first adds a line from the current point
                        // to the arc's start when the two differ.
                        svgPath.arcTo(rectf,map.get("start"),map.get("extent"));
                        // The current point becomes the exact requested end point, not the arc's
                        // computed end, so rounding in the angles does not carry into later
                        // commands.
                        end_x= (float) X;
                        end_y= (float) Y;
                    }
                    x2y2 = false;
                    break;
                }
                case "Z":
                case "z": {
                    svgPath.close();
                    // After a close, drawing resumes from the subpath's start, which the last M or
                    // m recorded.
                    end_x=startX;
                    end_y=startY;
                    break;
                }
                default:{
                    end_x=0;
                    end_y=0;
                }
            }
        }
        return svgPath;
    }

    /**
     * 画圆弧path.arcTo有3个参数，分别是rectf(椭圆)、start（开始角度）、extent（划过的角度）。
     * 需要我们进行计算。
     * (x0, y0)是起始点坐标，(x, y)是结束点坐标，rx是椭圆x轴半径长度，ry是椭圆y轴半径长度，
     * angle是椭圆x轴与水平方向夹角，largeArcFlag是说画弧取大的一方还是小的一边（false为小边，true为大边），
     * sweepFlag是画弧取顺时针还是逆时针（false为逆时针，true为顺时针）
     */
    private HashMap<String,Float> computeArc(double x0, double y0, double rx, double ry, double angle, boolean largeArcFlag, boolean sweepFlag, double x, double y){

        // Converts an arc given by its two end points into center form: half the chord is rotated
        // by -angle into the ellipse's own axes as (x1, y1), the center is found there and rotated
        // back, and the start and swept angles are measured from it. Example: from (0,0) to
        // (100,0) with rx = ry = 10 and angle 0 gives x1 = -50 and y1 = 0.
        double dx2 = (x0 - x) / 2.0D;
        double dy2 = (y0 - y) / 2.0D;
        angle = Math.toRadians(angle % 360.0D);
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        double x1 = cosAngle * dx2 + sinAngle * dy2;
        double y1 = -sinAngle * dx2 + cosAngle * dy2;
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        double Prx = rx * rx;
        double Pry = ry * ry;
        double Px1 = x1 * x1;
        double Py1 = y1 * y1;
//检查半径是否足够大
        double radiiCheck = Px1 / Prx + Py1 / Pry;
        // Radii too small to span both ends are scaled up by sqrt(radiiCheck) until they just do.
        // In the example radiiCheck is 2500 / 100 = 25, so both radii become 50.
        if (radiiCheck > 1.0D) {
            rx = Math.sqrt(radiiCheck) * rx;
            ry = Math.sqrt(radiiCheck) * ry;

            Prx = rx * rx;
            Pry = ry * ry;
        }
        // The sign picks which of the two possible centers gives the requested large-arc and sweep
        // combination.
        double sign = largeArcFlag == sweepFlag ? -1.0D : 1.0D;
        double sq = (Prx * Pry - Prx * Py1 - Pry * Px1) / (Prx * Py1 + Pry * Px1);
        // Rounding can push sq slightly below zero after the radii were enlarged, and clamping
        // keeps sqrt defined. In the example the numerator is 2500·2500 − 0 − 2500·2500 = 0, so
        // the center is the chord's midpoint (50,0). When both ends coincide the denominator is
        // zero and the center comes out NaN.
        sq = sq < 0.0D ? 0.0D : sq;
        double coef = sign * Math.sqrt(sq);
        double cx1 = coef * (rx * y1 / ry);
        double cy1 = coef * -(ry * x1 / rx);

        double sx2 = (x0 + x) / 2.0D;
        double sy2 = (y0 + y) / 2.0D;
        double cx = sx2 + (cosAngle * cx1 - sinAngle * cy1);
        double cy = sy2 + (sinAngle * cx1 + cosAngle * cy1);

        // u and v are the unit-circle directions from the center to the start and end points. In
        // the example u = (-1,0) and v = (1,0).
        double ux = (x1 - cx1) / rx;
        double uy = (y1 - cy1) / ry;
        double vx = (-x1 - cx1) / rx;
        double vy = (-y1 - cy1) / ry;
//计算起始点的角度
        double n = Math.sqrt(ux * ux + uy * uy);
        double p = ux;
        sign = uy < 0.0D ? -1.0D : 1.0D;
        // acos gives 0 to 180 degrees, and the sign of uy places the start below or above the
        // axis; in the example acos(-1) gives 180.
        double angleStart = Math.toDegrees(sign * Math.acos(p / n));
//计算延伸角度
        n = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
        p = ux * vx + uy * vy;
        sign = ux * vy - uy * vx < 0.0D ? -1.0D : 1.0D;
        // The sign of the cross product gives the turning direction; in the example the dot
        // product is -1 and the cross product 0, so the extent is +180.
        double angleExtent = Math.toDegrees(sign * Math.acos(p / n));
        // The extent is made negative when sweepFlag is false and positive when it is true, so the
        // example yields -180 or 180. With Android's y axis pointing down, a positive extent runs
        // clockwise on screen.
        if ((!sweepFlag) && (angleExtent > 0.0D))
            angleExtent -= 360.0D;
        else if ((sweepFlag) && (angleExtent < 0.0D)) {
            angleExtent += 360.0D;
        }
        // Java's % keeps the dividend's sign, so both angles stay strictly between -360 and 360,
        // and a full 360 extent becomes 0.
        angleExtent %= 360.0D;
        angleStart %= 360.0D;

        HashMap<String,Float> map=new HashMap<String,Float>();
        map.put("startX",(float)x0);
        map.put("startY",(float)y0);
        map.put("endX",(float)x);
        map.put("endY",(float)y);
        // The box is the center plus or minus each radius; in the example it runs from (0,-50) to
        // (100,50).
        map.put("left",(float)(cx-rx));
        map.put("top",(float)(cy-ry));
        map.put("right",(float)(cx+rx));
        map.put("bottom",(float)(cy+ry));
        map.put("start",(float)angleStart);
        map.put("extent",(float)angleExtent);
        return map;
    }

    /**
    将数值限定在指定精度 f 值 num 精度,返回值是限定精度后的值
     **/
    public double toFixed(float f, int num){
        // Truncates toward zero rather than rounding: toFixed(3.14159f, 2) casts 314.159 to 314
        // and returns 3.14, and -1.239f gives -1.23. The int cast saturates, so once f times
        // 10^num passes the int range the result is capped at Integer.MAX_VALUE divided by that
        // power.
        double w=Math.pow(10,num);
        double d=(int) (f*w);
        return d/w;
    }

    /**
    获取两点之间的距离
     **/
    public float toDistance(PointF p1,PointF p2){
        // Plain Euclidean distance; for (0,0) and (3,4) it returns 5.
        float disx=p1.x-p2.x;
        float disy=p1.y-p2.y;
        double dis= Math.sqrt(Math.pow(disx,2)+Math.pow(disy,2));
        return (float)dis;
    }
    /*
    * @brief：已知两点和半径求园心的坐标
    * @param：求园心的坐标,参数包括两点p1(x1,y1)、p2(x2,y2)和半径r
    * @returns：园心的坐标，取值为两个解（x,y）
    * */
    public PointF[] twoPRGetCircleCenter(PointF p1,PointF p2,float r){
        // Vertical pairs (equal x) get an infinite slope, so their perpendicular bisector is
        // horizontal and the general branch solves them. Nearly horizontal pairs, any slope below
        // 0.1 in size, take the first branch.
        double k=(p2.y - p1.y)/(p2.x - p1.x);
        double c2x;
        double c1y;
        double c2y;
        double c1x;
        if(Math.abs(k) < 0.1){
            //c1和c2的x坐标都是 (p1.x+p2.x)/2
             c1x=(p1.x+p2.x)/2;
             c2x=(p1.x+p2.x)/2;
             // In this branch the centers are offset vertically from p1 and p2 themselves rather
             // than from the midpoint, by sqrt(r² − dx²/4). For p1 (0,0), p2 (10,0) and r 13: 169
             // − 25 = 144, so the centers are (5,12) and (5,-12). If r is under half the x gap the
             // root is NaN and so are both y values.
             c1y=p1.y+Math.sqrt(r*r-(p1.x-p2.x)*(p1.x-p2.x)/4);
             c2y=p2.y-Math.sqrt(r*r-(p1.x-p2.x)*(p1.x-p2.x)/4);
             // The two centers meet only when the points are a diameter apart; both are then the
             // midpoint.
             if(c1y==c2y){
                 if(p1.y==p2.y){
                     c1y=p1.y;
                     c2y=p1.y;
                 }else if(Math.abs(c1y - p1.y)==Math.abs(c1y - p2.y)){
                     if(Math.abs(c2y - p1.y)!=Math.abs(c2y - p2.y)){
                         double midy= (p1.y + p2.y) / 2;
                         c1y=midy;
                         c2y=midy;
                     }
                 }else{
                     double midy= (p1.y + p2.y) / 2;
                     c1y=midy;
                     c2y=midy;
                 }
             }
        }else{
//            计算中垂线的k
            double k_vertical = -1 / k;
//            计算中点
            double mid_x = (p1.x + p2.x) / 2;
            double mid_y = (p1.y + p2.y) / 2;
//            求出一元2次方程a、b、c的值
            double a = k_vertical * k_vertical + 1;
            double b = -2 * mid_x - k_vertical * k_vertical * (p1.x + p2.x);
            // These coefficients reduce to (1 + k_vertical²)(x − mid_x)² = r² − h², h being half
            // the chord, so each root lies that far from the midpoint along the bisector. For p1
            // (0,0), p2 (10,10) and r 10: a = 2, b = -20, c = 0, giving centers (10,0) and (0,10).
            // A radius shorter than h makes the root NaN, and identical points give a NaN slope
            // and NaN centers.
            double c = mid_x * mid_x + k_vertical * k_vertical * (p1.x + p2.x) * (p1.x + p2.x) / 4 - (r * r - ((mid_x - p1.x) * (mid_x - p1.x) + (mid_y - p1.y) * (mid_y - p1.y)));
//            求解x
             c1x = (-b + Math.sqrt(b * b - 4 * a * c)) / (2 * a);
             c2x = (-b - Math.sqrt(b * b - 4 * a * c)) / (2 * a);
//            求出y
             c1y = k_vertical * c1x - k_vertical * mid_x + mid_y;
             c2y = k_vertical * c2x - k_vertical * mid_x + mid_y;
        }
        PointF center1=new PointF((float)c1x,(float)c1y);
        PointF center2=new PointF((float)c2x,(float)c2y);
        return new PointF[]{center1,center2};
    }
    /**
     * 处理path数据，返回format后组合的数组数据
     **/
    private List<List<String>> getdata(String d){
        // Splits one d string into commands, each a list of [letter] or [letter, argument text]. A
        // command is flushed only when the next command letter appears, so the z appended below
        // exists to flush the real last command, and that z itself is never flushed. For example
        // M10 20L30 40 yields [M, 10 20] and [L, 30 40].
        List<String> data = new ArrayList<String>();
        List<List<String>> action=new ArrayList<List<String>>();
        List<String> tempData=new ArrayList<String>();
        String tempString="";
        // A space goes before each minus so 10-5 splits into two numbers, and e - is mended back
        // so an exponent such as 1e-5 stays whole.
        String string=(d+"z").replace("-", " -").replace("e -","e-");
        char[] cs=string.toCharArray();
        for(Character i:cs){
            //i为单个字符,存储指令成员，遇到新命令时把data中的成员整理后存入action，再清空data
            String actionStr=checkAction(i);
            // Characters before the first M or m are dropped, since data stays empty until
            // checkAction returns M, which it does for either case.
            if(actionStr.equals("M")||data.size()>=1){
                if(!actionStr.equals("")&&data.size()>0){
                    // The empty marker ends the last argument run so it reaches tempData; the
                    // command letter, which is data.get(0), is copied alone, and every other
                    // character is joined into one argument string.
                    data.add("");
                    for(String j:data){
                        if(data.get(0).equals(j)||j.equals("")){
                            if(!tempString.equals("")){
                                tempData.add(tempString);
                                tempString="";
                            }
                            if(!j.equals("")){
                                tempData.add(j);
                            }
                        }else{
                            tempString+=j;
                        }
                    }
                    action.add(tempData);
                    data=new ArrayList<String>();
                    tempData=new ArrayList<String>();
                }
                // The character is stored in its own case, so relative and absolute letters reach
                // svgPaths intact.
                data.add(i.toString());
            }
        }
        return action;
    }
    private String checkAction(Character letter){
        // Returns the upper-cased letter when it names one of the ten path commands, else an empty
        // string; the map is rebuilt on every call.
        HashMap<String,Boolean> actions=new HashMap<String,Boolean>();
        actions.put("M",true);
        actions.put("L",true);
        actions.put("H",true);
        actions.put("V",true);
        actions.put("C",true);
        actions.put("S",true);
        actions.put("Q",true);
        actions.put("T",true);
        actions.put("A",true);
        actions.put("Z",true);
        String key = letter.toString().toUpperCase();
        return actions.get(key)!=null?key:"";
    }
    public static class XIcon{
        /**
         * Shared by every SVGReader in the process; open(String[]) reads whatever text was set
         * last.
         */
        private static String svg;
        public static String get(){
            return svg;
        }
        public static void set(String svg){
            XIcon.svg=svg;
        }
    }
    /**
     * Renders once, at construction: the paths are drawn into a fresh bitmap that is then shown as
     * the image, so later changes to the lists do not redraw it.
     */
    @SuppressLint("ViewConstructor")
    public static class CanvasView extends AppCompatImageView {
        private Bitmap bitmap;
        private List<Path> paths;
        private List<Paint> paints;
        public Bitmap getBitmap(){
            return bitmap;
        }
//        CanvasView实现View下Canvas
        public CanvasView(Context context) {
            // Leaves bitmap null, so getBitmap returns null for a view made this way.
            super(context);
        }

        public CanvasView(Context context, List<Path> paths,List<Paint> paints,int width,int height) {
            super(context);

            // Bitmap.createBitmap throws IllegalArgumentException for a width or height of zero or
            // less, so getIcon needs positive sizes.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if(paths!=null&&paints!=null){
                int count=0;
                for(Path path:paths){
                    // Paths and paints pair by index; a path without a matching paint is skipped.
                    if(count<paints.size()){
                        canvas.drawPath(path,paints.get(count));
                    }
                    count++;
                }
            }
            //用setImageBitmap设置到ImageView上显示
            this.setImageBitmap(bitmap);

        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }
}
