/*
 * Draws a vertical bar from five AnchoredImage layers taken from a ProgressBarStyle. setRange
 * places two marker Y positions, setFillLevel sets how many pixel rows of the track show, and
 * paint draws the layers with the track clipped to the filled height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar
{
	private AnchoredImage frameLayer, trackLayer, lowMarker, highMarker, fillLayer;
	
	private int originX, baseY, barHeight;
	private int fillTopY, lowMarkerY, highMarkerY, fillHeight;
	
	private int maxValue, currentValue, minValue;
	
	public ProgressBar(int startX)
	{
		originX = startX;
		
		ProgressBarStyle arch = new ProgressBarStyle();
		arch.addFrame(0);
		arch.addFrame(1);
		arch.addFrame(3);
		arch.addFrame(4);
		arch.addFrame(2);
		
		AnchoredImage[] newLayers = arch.getFrames();
		arch.release();
		
		frameLayer = newLayers[0];
		trackLayer = newLayers[1];
		lowMarker = newLayers[2];
		highMarker = newLayers[3];
		fillLayer = newLayers[4];
		
		baseY = trackLayer.offsetY;
		barHeight = trackLayer.image.getHeight();
	}
	
	public final void setRange(int min, int current, int max)
	{
		minValue = min;
		currentValue = current;
		maxValue = max;
		
		fillTopY = baseY;
		// For example, barHeight 100, maxValue 50 and current 20 give baseY + 100 - 40 = baseY +
		// 60. maxValue must not be zero.
		lowMarkerY = baseY + barHeight - currentValue*barHeight/maxValue;
		highMarkerY = baseY + barHeight - minValue*barHeight/maxValue;
	}
	
	public final void setFillLevel(int value)
	{
		if (value < 0)
			value = 0;
		
		if (value > maxValue)
			value = maxValue;
		
		// Because value is clamped first, fillHeight stays between 0 and barHeight.
		fillHeight = value * barHeight / maxValue;
	}
	
	public final void paint(Graphics g)
	{
		frameLayer.draw(g, 176, originX, 24);
		// The clip shows only the bottom fillHeight rows of the track; it is then reset to the
		// full 176 by 208 area.
		g.setClip(0, originX+baseY+barHeight-fillHeight, 176, fillHeight);
		trackLayer.draw(g, 176, originX, 24);
		g.setClip(0, 0, 176, 208);
		// In MIDP, anchor 24 is TOP | RIGHT.
		g.drawImage(lowMarker.image, 176, originX+highMarkerY, 24);
		g.drawImage(highMarker.image, 176, originX+lowMarkerY, 24);
		g.drawImage(fillLayer.image, 176, originX+fillTopY, 24);
	}
}
