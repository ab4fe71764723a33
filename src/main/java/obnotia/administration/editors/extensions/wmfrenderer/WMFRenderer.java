/*
 * Renders a WMF stream to a raster. WMFReader parses the records, and WMFPainter draws them onto a
 * white-filled TYPE_INT_RGB BufferedImage. The two process overloads and processImage repeat the
 * same read–size–paint steps and differ only in what they return: the image, PNG bytes, or the
 * image as java.awt.Image. loadWMF opens a URL and hands the stream to processImage. If reading
 * fails, the error is printed and null is returned.
 */
package obnotia.administration.editors.extensions.wmfrenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class WMFRenderer
{

	    public static void main(String[] stArg)
	    {
	    }
	 

	 /**
	  * Returns the painted image, or null when WMFReader.read throws an IOException.
	  */
	 public BufferedImage process(DataInputStream is){

	        WMFReader currentStore = new WMFReader();
	        
	                try
	                {
	                    currentStore.read(is);
	                }
	                catch (IOException e)
	                {
	                    e.printStackTrace();
	                    
	                    return null;
	                }
	                
	                // conv is the scale given to WMFPainter and folded into sizeFactor; here it is
	                // always 1.
	                float conv = 1;
	            
	            
	            float wmfwidth = currentStore.getWidthPixels();

	            float wmfheight = currentStore.getHeightPixels();

	            float width = wmfwidth;

	            float height = wmfheight;

	            // A width or height of zero or less falls back to 100 pixels, so a header
	            // reporting -5 by 0 gives a 100×100 canvas. The casts below truncate fractions, so
	            // 640.7 becomes 640.
	            if (width <= 0) width = 100;

	            if (height <= 0) height = 100;

	            int xOffset = 0;

	            int yOffset = 0;

	            float sizeFactor = currentStore.getUnitsToPixels() * conv;

	            int vpX = (int) (currentStore.getVpX() * sizeFactor);
	            int vpY = (int) (currentStore.getVpY() * sizeFactor);
	            int vpW = (int) (currentStore.getWidthUnits() * sizeFactor);
	            int vpH = (int) (currentStore.getHeightUnits() * sizeFactor);

	            // Zero offsets are passed, so the painter gets no extra translation.
	            WMFPainter painter =
	                new WMFPainter(
	                    currentStore,
	                    xOffset,
	                    yOffset,
	                    conv
	                );

	            BufferedImage buffered;

	            buffered =
	                new BufferedImage(
	                    (int) width,
	                    (int) height,
	                    BufferedImage.TYPE_INT_RGB
	                );

	             Graphics g = buffered.createGraphics();
	             
	             // TYPE_INT_RGB pixels start black and have no alpha. The white fill makes areas
	             // the painter leaves untouched appear white.
	             g.setColor(Color.white);
	             g.fillRect(0,0,(int) width,(int)height);
	            
	            painter.paint(g);
	                        
	                        
	            ByteArrayOutputStream out;

	            try
	            {

	                out = new ByteArrayOutputStream();

	                try
	                {
	                    ImageIO.write(buffered,"PNG",out);
	                }
	                catch (Throwable thr)
	                {
	                }
	                
	                byte[] imageBytes = out.toByteArray();
	                
	                out.flush();
	                out.close();
	            }
	            catch (Throwable thr)
	            {
	                thr.printStackTrace();
	            }

	                        return buffered;
	    }
	    
	    /**
	     * Returns the rendering as PNG bytes, or null if reading fails. The caller's stream is
	     * wrapped but not closed here.
	     */
	    public byte [] process(InputStream istr){
	    	
	    	byte[] imageBytes = null;
	    	
	        WMFReader currentStore = new WMFReader();
	        
	                try
	                {
	                	
	                	DataInputStream is = new DataInputStream(istr);
	                	
	                    currentStore.read(is);
	                }
	                catch (IOException e)
	                {
	                    e.printStackTrace();
	                    
	                    return null;
	                }
	                
	                float conv = 1;
	            
	            
	            float wmfwidth = currentStore.getWidthPixels();

	            float wmfheight = currentStore.getHeightPixels();

	            float width = wmfwidth;

	            float height = wmfheight;

	            if (width <= 0) width = 100;

	            if (height <= 0) height = 100;

	            int xOffset = 0;

	            int yOffset = 0;

	            float sizeFactor = currentStore.getUnitsToPixels() * conv;

	            int vpX = (int) (currentStore.getVpX() * sizeFactor);
	            int vpY = (int) (currentStore.getVpY() * sizeFactor);
	            int vpW = (int) (currentStore.getWidthUnits() * sizeFactor);
	            int vpH = (int) (currentStore.getHeightUnits() * sizeFactor);

	            WMFPainter painter =
	                new WMFPainter(
	                    currentStore,
	                    xOffset,
	                    yOffset,
	                    conv
	                );

	            BufferedImage buffered;

	            buffered =
	                new BufferedImage(
	                    (int) width,
	                    (int) height,
	                    BufferedImage.TYPE_INT_RGB
	                );
	           
	            Graphics g = buffered.createGraphics();
	             
	            g.setColor(Color.white);
	           g.fillRect(0,0,(int) width,(int)height);
	          
	           painter.paint(g);
	            
	            ByteArrayOutputStream out;

	            try
	            {

	                out = new ByteArrayOutputStream();

	                // Any failure inside ImageIO.write is swallowed. Whatever was written before
	                // it, possibly nothing, still becomes the result.
	                try
	                {
	                    ImageIO.write(buffered,"PNG",out);
	                }
	                catch (Throwable thr)
	                {
	                }
	                
	                imageBytes = out.toByteArray();
	                
	                out.flush();
	                out.close();
	                
	                // imgCount rises only after the bytes have been collected and the stream
	                // closed without an exception.
	                imgCount++;
	            }
	            catch (Throwable thr)
	            {
	                thr.printStackTrace();
	            }
	        
	        return imageBytes;
	    }
	    
	    /**
	     * Same reading and painting as process, without PNG encoding; returns null only when
	     * reading throws an IOException.
	     */
	    public Image processImage(InputStream istr){
	    	
	    	byte[] imageBytes = null;
	    	
	        WMFReader currentStore = new WMFReader();
	        
	                try
	                {
	                	
	                	DataInputStream is = new DataInputStream(istr);
	                	
	                    currentStore.read(is);
	                }
	                catch (IOException e)
	                {
	                    e.printStackTrace();
	                    
	                    return null;
	                }
	                
	                float conv = 1;
	            
	            
	            float wmfwidth = currentStore.getWidthPixels();

	            float wmfheight = currentStore.getHeightPixels();

	            float width = wmfwidth;

	            float height = wmfheight;

	            if (width <= 0) width = 100;

	            if (height <= 0) height = 100;

	            int xOffset = 0;

	            int yOffset = 0;

	            float sizeFactor = currentStore.getUnitsToPixels() * conv;

	            int vpX = (int) (currentStore.getVpX() * sizeFactor);
	            int vpY = (int) (currentStore.getVpY() * sizeFactor);
	            int vpW = (int) (currentStore.getWidthUnits() * sizeFactor);
	            int vpH = (int) (currentStore.getHeightUnits() * sizeFactor);

	            WMFPainter painter =
	                new WMFPainter(
	                    currentStore,
	                    xOffset,
	                    yOffset,
	                    conv
	                );

	            BufferedImage buffered;

	            buffered =
	                new BufferedImage(
	                    (int) width,
	                    (int) height,
	                    BufferedImage.TYPE_INT_RGB
	                );
	           
	            Graphics g = buffered.createGraphics();
	             
	            g.setColor(Color.white);
	           g.fillRect(0,0,(int) width,(int)height);
	          
	           painter.paint(g);
	           
	           return buffered;
	    }
	    
	    /**
	     * Any Throwable from opening or rendering is printed, and null is returned. The finally
	     * block closes the stream, and an IOException from close propagates to the caller.
	     */
	    public Image loadWMF(URL src) throws Exception
		{
			new ByteArrayOutputStream();
	  	    InputStream is = null;
	  	    Image image = null;
	  	    
	        try
	        {
	          is = src.openStream();
	          image = this.processImage(is);
	        }
	        catch(Throwable e)
	        {
	          e.printStackTrace();
	        }
	        
	        finally
	        {
	          if (is != null)
	            is.close();
	        }

			return image;
		}

	    /**
	     * Static counter shared by all instances, incremented by the byte-array process overload.
	     */
	    static int imgCount = 0;				

	}
