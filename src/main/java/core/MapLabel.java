/*
 * Places a text label, with an optional icon, at a point on a unit sphere given by normalized
 * longitude and latitude, and draws it each frame at that point's screen projection. createAll
 * builds one label per SpriteEntry. render asks the simulation to project the position and skips
 * points it cannot place. It then draws the boxed text, the icon and its frame, and three pulsing
 * circles sized by the shared timer's color components.
 */
package core;

import strings.StringPool;
import vecmath.Vec3;

public final class MapLabel {

	public static final MapLabel[] createAll(LensApplet app, SpriteEntry[] entries, boolean showIcons)
	{
		MapLabel[] mapLabels = new MapLabel[entries.length];
		for(int idx = 0; idx < mapLabels.length; idx++)
			mapLabels[idx] = new MapLabel(app, entries[idx], showIcons);
		return mapLabels;
	}

	private MapLabel(LensApplet app, SpriteEntry entry, boolean showIcons)
	{
		this(app, entry.x, entry.y, entry.name, entry.url, entry.iconPath, showIcons, 0);
	}

	public MapLabel(LensApplet app, float lng, float lat, String name, String url, String iconPath, boolean showIcon, int index)
	{
		// lng and lat are fractions: lng 0.75 gives theta 0, lat 1 gives phi 0 (the +y pole), and
		// lat 0.5 lands on the equator.
		double theta = 2.0 * Math.PI * (lng - 0.75D);
		double phi = Math.PI * (1.0D - lat);

		this.index = index;
		
		this.position = new Vec3(Math.sin(phi) * Math.sin(theta),
								 Math.cos(phi),
								 Math.sin(phi) * Math.cos(theta));

		// The label is the url, then the name after a slash, each part left out when it equals the
		// same pooled string.
		String label = "";
		if(!url.equals(StringPool.lookup(55)))
		{
			label = url;
		}
		if(!name.equals(StringPool.lookup(55)))
		{
			if(label.length() > 0)
			{
				label = WebUtil.withSlash(label);
			}
			label = new StringBuffer(label).append(name).toString();
		}
		this.text = app.font.createLine(label);
		this.text.setDim();
		this.text.enableBox();
		if (showIcon)
		{
			this.icon = Sprite.load(WebUtil.resolve(app.getBaseUrl(), new StringBuffer(StringPool.lookup(57)).append(iconPath).append(StringPool.lookup(62)).toString()));
			// Icon and text are centered together on the point; e.g. text width 40 and icon width
			// 16 give iconX -28 and textX -11, one pixel after the icon.
			this.iconX = -(this.text.getWidth() + this.icon.width) / 2;
			this.textX = this.iconX + this.icon.width + 1;
		}
		else
		{
			this.icon = null;
			this.iconX = 0;
			this.textX = -this.text.getWidth() / 2;
		}
		this.baseY = -app.font.glyphHeight - 7;
	}

	public final void render(PixelCanvas pixelCanvas, LensApplet app)
	{
		Position p = app.simulation.project(position);
		// An x of Integer.MAX_VALUE, as set by Position's no-argument constructor, means the point
		// is not drawn.
		if (p.x < Integer.MAX_VALUE)
		{
			int effectiveY = p.y + this.baseY;
			this.text.draw(pixelCanvas, p.x + this.textX, effectiveY, true);
			
			if (this.icon != null)
			{
				int xCoord = p.x + this.iconX - 1;
				int w = this.icon.width + this.text.getWidth() + 3;
				
				pixelCanvas.fillRow(xCoord + 1, effectiveY - 1, w - 2);
				pixelCanvas.fillRow(xCoord + 1, effectiveY - 1 + 13 - 1, w - 2);
				pixelCanvas.drawTick(xCoord + 1 - 1, effectiveY - 1 + 1);
				pixelCanvas.drawTick(xCoord + 1 + w - 2, effectiveY - 1 + 1);
				pixelCanvas.drawTick(p.x + this.textX - 1, effectiveY);
				pixelCanvas.drawIntImage(p.x + this.iconX, effectiveY, this.icon);
			}
			// One circle per color channel, level capped at 255
			int radius = (app.timer.red / 10);
			// Each circle grows with its color component; e.g. red 200 gives radius 20, level 90
			// and last argument 55, while red 20 caps level 270 to 255.
			int level = 290 - app.timer.red;
			if (level > 255)
			{
				level = 255;
			}
			pixelCanvas.drawCircle(p.x, p.y, radius, level, 255 - app.timer.red);
			radius = (app.timer.green / 10);
			level = 290 - app.timer.green;
			if (level > 255)
			{
				level = 255;
			}
			pixelCanvas.drawCircle(p.x, p.y, radius, level, 255 - app.timer.green);
			radius = (app.timer.blue / 10);
			level = 290 - app.timer.blue;
			if (level > 255)
			{
				level = 255;
			}
			pixelCanvas.drawCircle(p.x, p.y, radius, level, 255 - app.timer.blue);
		}
	}

	private final Renderable text;
	private final Sprite icon;
	public final Vec3 position;
	public final int index;
	private final int textX;
	private final int iconX;
	private final int baseY;

}
