/*
 * Builds the fixed drawing data for an 8×8 board from one cell size, unitW = unitH, derived from
 * GraphicsManager.baseSize. The constructor turns that size into a rounded cell path, two label
 * panels, a shadow rectangle, a table of pixel positions and two sets of nine gradient shaders.
 * renderShaders later paints the first shader set through the cell path into the frames of a gem
 * sprite sheet, and does so at most once. updateLayers builds the background layer list and passes
 * it to GraphicsManager.composeBackground. It does this only when the graphics revision, board
 * position or game mode differs from the values cached by its previous rebuild.
 */
package eu.fentedex.jewel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.DisplayMetrics;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.board.BoardGraphics;
import eu.bl.common.game.GameState;
import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.graphics.ImageElement;
import eu.bl.common.graphics.Layer;
import eu.bl.common.graphics.Panel;
import eu.bl.common.graphics.SpriteBank;
import eu.bl.common.graphics.SpriteElement;
import eu.bl.common.graphics.SpriteSheet;
import eu.bl.common.graphics.Template;
import eu.bl.common.graphics.TemplateImage;
import eu.bl.common.graphics.TextLabel;

import java.util.ArrayList;

/**
 * Defines all fixed parts (background, frames, labels, icons...) required to draw the game board.
 */
public class JewelBoard extends BoardGraphics {
	/**
	 * Together with cachedRevision, these hold the mode and position of the last updateLayers
	 * rebuild, and are compared against each new call.
	 */
	protected int cachedMode;
	protected int posX;
	protected int posY;
	
	// normalized positions (scaled by unitW / 1024)
	protected int[] unitPositions = {
			0x006, 0x3fa, 0x165, 0x187, 0x1a6, 0x011, 0x3ef, 0x20c, 0x184, 0x1ab, 0x01d, 0x3e9, 0x210, 
			0x177, 0x179, 0x06d, 0x399, 0x239, 0x12e, 0x107, 0x092, 0x354, 0x1a9, 0x179, 0x0c2, 0x06c, 
			0x399, 0x24f, 0x176, 0x091, 0x04d, 0x3ba, 0x1f2, 0x164, 0x181, 0x069, 0x39e, 0x215, 0x16b, 
			0x1a0, 0x01d, 0x3e3, 0x20e, 0x17a, 0x14c };
	
	protected int[] palette = {
			0x00f4eadd, 0x00add8e6, 0x00eeb364, 0x00c16566, 0x00789b41, 0x00a1b6e8, 0x00fffdd0, 
			0x00d09479, 0x00dee69e };
	/**
	 * Set to -1 in the constructor, so the first updateLayers call rebuilds unless the manager
	 * revision is also -1.
	 */
	protected int cachedRevision;
	public int cols, rows;
	public int unitW, unitH;
	public Path path;
	public Matrix matrix;
	public Paint paint;
	public boolean hardwareAccelerated;
	public int layoutW, layoutH;
	public int centerX, centerY;
	
	// misc
	Bitmap gemBitmap;
	int gemOffsetX, gemOffsetY;
	int labelX, labelY;
	int centerLabelX, centerLabelY;
	int centerLabelBmpX, centerLabelBmpY;
	int centerLabelMargin;
	Panel frontFace, backFace;
	public Bitmap mBackground;
	protected int coinsWidth;
	protected int scoreFrameWidth;
	protected int scoreFrameHeight;
	protected int timerFrameWidth;
	protected int timerFrameX;
	protected NinePatch boardShadow;
	protected int shadowMargin;
	protected Rect shadowBounds;
	String m_title;
	String []m_subtitle_rules;
	
	// normalized -> real positions
	public int[] unitPositionsN;
	/**
	 * Slot i holds the shader painted into gem frame i by renderShaders, whose loop covers exactly
	 * these nine slots; brushes_trans uses the same centres and radii with different colours.
	 */
	public Shader []brushes={null,null,null,null,null,null,null,null,null};
	public Shader []brushes_trans={null,null,null,null,null,null,null,null,null};
	public SpriteSheet gemSprite;
	
	protected boolean brushes_rendered;
	
	public JewelBoard()
	{
		GraphicsManager g=GraphicsManager.instance;
		
		cachedRevision=-1;
		cols=8;
		rows=8;
		
		SpriteBank atlas=g.spriteBanks[0];
		
		// Rounds baseSize × 135/1200 to the nearest integer: for baseSize 800, (3200×135 + 2400) /
		// 4800 = 434400 / 4800 = 90.
		unitW=(GraphicsManager.baseSize*4)* 135+2400;
		unitW/=4800;
		unitH=unitW;
		// The cell path is inset 2.5% of unitW on each side and has a corner radius of 6.5%: for
		// unitW 90, the path runs from 2.25 to 87.75 with radius 5.85.
		float ox=unitW*0.025f;
		float oy=ox;
		float dx=unitW-ox;
		float dy=unitH-oy;
		float rw=unitW*0.065f;
		float rh=rw;
		
		path=new Path();
		path.addRoundRect(new RectF(ox,oy,dx,dy), rw,rh, Path.Direction.CW);
		
		matrix=new Matrix();
		paint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// check for a multicore device
		int hardwareConcurrency = Runtime.getRuntime().availableProcessors();
		// Stays true only on a device with more than one processor that also runs Honeycomb or
		// later; TitleDrawable reads this flag to decide whether to curve its title text.
		hardwareAccelerated = hardwareConcurrency > 1;
		if (hardwareAccelerated)
		{
			paint.setAntiAlias(true);
			hardwareAccelerated=Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		}
		
		layoutW=unitW*cols;
		layoutH=unitH*rows;
		
		centerX=unitW/2;
		centerY=unitH/2;

		// Half-size offsets are negated, so adding them to a cell centre gives the top-left corner
		// that centres the gem bitmap on that point.
		gemBitmap = g.loadBitmap(R.drawable.gems, 2, false);
		gemOffsetX = -gemBitmap.getWidth() / 2;
		gemOffsetY = -gemBitmap.getHeight() / 2;

		SpriteSheet labelSheet = atlas.sheets[19];
		// Centres atlas sheet 19 inside one cell; sheet 20 below is centred horizontally only,
		// with its top placed a quarter of its own height down.
		labelX=(unitW-labelSheet.width)/2;
		labelY=(unitH-labelSheet.height)/2;
		
		SpriteSheet centerLabelSheet=atlas.sheets[20];
		centerLabelX=(unitW-centerLabelSheet.width)/2;
		centerLabelY=centerLabelSheet.height/4;
		
		centerLabelBmpX=(unitW-atlas.sheets[21].width)/2;
		centerLabelBmpY=(unitH-atlas.sheets[21].height)/2;
		centerLabelMargin=atlas.sheets[21].margin;
		
		frontFace=new Panel();
		backFace=new Panel();
		
		Template decor=new Template();
		decor.put('b', BaseApplication.instance.decorFont, g.loadBitmap(R.drawable.template_r, 2, false));
		// The vertical offset is 0 here, because layoutH and layoutW are both unitW × 8; both
		// faces share one background object.
		frontFace.background=new TemplateImage(decor, 0, (layoutH-layoutW)/2.f, layoutW);
		backFace.background=frontFace.background;

		TextLabel l=createResourceLabel(R.string.header_money, .8f,4.4f,1.f,.32f,.15f, null, Paint.Align.LEFT);
		// The style must be set before l is passed as parent to the later labels, because
		// createLabel copies the parent's style as each label is created.
		l.setStyle(0, -1, 0xff412615, new LinearGradient(0, layoutH*.195f, 0, layoutH * .265f, 0xffdab191, 0xff63452e, Shader.TileMode.MIRROR));
		frontFace.labels.add(l);
		frontFace.labels.add(createResourceLabel(R.string.header_bank, .5f,4.9f,1.85f,.32f,.15f, l,Paint.Align.CENTER));
		frontFace.labels.add(createLabel(false, "0", 1.f,6.f,2.7f,.35f,.15f, l, Paint.Align.CENTER));
		backFace.labels.add(createResourceLabel(R.string.header_coins, .8f,4.4f,1.f,.32f,.15f, l, Paint.Align.LEFT));
		backFace.labels.add(createResourceLabel(R.string.header_mcoins, .5f,4.9f,1.85f,.32f,.15f, l,Paint.Align.CENTER));
		backFace.labels.add(createLabel(false, "0", 1.f,6.f,2.7f,.35f,.15f, l,Paint.Align.CENTER));
		backFace.firstIcon=createIcon(2.3f,3.95f);
		backFace.firstText=createTextLabel(2.22f,3.85f,"n", l);
		backFace.secondIcon=createIcon(4.55f,3.95f);
		backFace.secondText=createTextLabel(4.56f,3.9f,"p", l);
		backFace.thirdIcon=createIcon(4.95f,1.95f);
		backFace.timer=new ImageElement(g.loadScaledBitmap(R.drawable.timer_pie,.75f),layoutW*.83f, layoutH*.32f,1.f, true);
		frontFace.setup(48, 0x10);
		backFace.setup(48, 0x10);
		
		mBackground=g.loadBitmap(R.drawable.board_background,2,false);
		// These widths are scaled by the same factor 2 used when the bitmaps are loaded, so the
		// layer offsets in updateLayers line up with the drawn images.
		coinsWidth=GraphicsManager.scaleSize(g.decodeBounds(R.drawable.op_coins).outWidth,2);
		BitmapFactory.Options frame=g.decodeBounds(R.drawable.scoreframe);
		scoreFrameWidth=GraphicsManager.scaleSize(frame.outWidth,2);
		scoreFrameHeight=GraphicsManager.scaleSize(frame.outHeight,2);
		timerFrameWidth=GraphicsManager.scaleSize(g.decodeBounds(R.drawable.timer_frame).outWidth,2);
		
		timerFrameX=unitW*2;
		boardShadow=g.loadNinePatch(R.drawable.board_shadow, 2, true);
		shadowMargin=GraphicsManager.scaleSize(4,2);
		shadowBounds=new Rect();
		// The shadow covers the 8×8 cells plus shadowMargin on every side; for unitW 90 the right
		// edge is 720 + 2 × shadowMargin. Its position is set later by updateLayers.
		shadowBounds.right=8*unitW+2*shadowMargin;
		shadowBounds.bottom=8*unitH+2*shadowMargin;
		
		m_title=BaseApplication.instance.getString(R.string.app_name);

		m_subtitle_rules=new String[3];
		m_subtitle_rules[0]=BaseApplication.instance.getString(R.string.sub_move1);
		m_subtitle_rules[1]=BaseApplication.instance.getString(R.string.sub_move2);
		m_subtitle_rules[2]=BaseApplication.instance.getString(R.string.sub_move3);
		
		unitPositionsN=new int[unitPositions.length];
		for (int i=0, i_end=unitPositions.length; i < i_end; i++)
		{
			// Maps each value from the 0–1024 cell space to pixels, rounding to nearest: a value
			// of 512 with unitW 90 gives (46080 + 512) / 1024 = 45.
			unitPositionsN[i]=(unitPositions[i] * unitW + 512) / 1024;
		}
		
		// Stops for the three-colour gradients; shaders given null positions spread their colours
		// evenly instead.
		float fr_gradient[]={0.f, 0.6f, 1.f};
		int lin_squaregem[]={0xFF1447BB, 0xFFAC2E6B, 0xFFDE8514, 0xFFBD335B, 0xFF1D45B6};
		int lin_squaregem_t[]={0xFF1447BB, 0xFFAC2E6B, 0xFF000000, 0xFFBD335B, 0xFF1D45B6};
		int rad_brush6[]={0xFFCF5A0D, 0xFFFEE378, 0xFFF5C863};
		int rad_brush6_t[]={0xFF5E350D, 0xFF000000, 0xFF5E350D};
		int rad_brush7[]={0xFFC55C5C, 0xFFC92525, 0xFFDCAC6A};
		int rad_brush7_t[]={0xFFC55C5C, 0xFF000000, 0xFFDCAC6A};
		int rad_brush8[]={0xFF4A6D18, 0xFFB6C05D, 0xFF677722};
		int rad_brush8_t[]={0xFF5A6B41, 0xFF383C26, 0xFF707751};
		
		// All shader coordinates below are in the same 0–1024 cell space, and the create methods
		// scale them to unitW.
		brushes[0]=createLinearShader(lin_squaregem, null);
		brushes[1]=createRadialShader(212, 202, new int[]{0xFF0099FF, 0xFF35609F, 0xFF96FAEF}, fr_gradient);
		brushes[2]=createRadialShader(212, 202, new int[]{0xFFCE7E31, 0xFFFDB03E, 0xFFC13D1C}, fr_gradient);
		brushes[3]=createRadialShader(972, 975, new int[]{0xFF58171D, 0xFFAE4848, 0xFF46140F}, fr_gradient);
		brushes[4]=createRadialShader(103, 113, new int[]{0xFF577D1C, 0xFF273C11, 0xFF577D1C}, fr_gradient);
		brushes[5]=createRadialShader(972, 975, new int[]{0xFF3A6CDE, 0xFF25256B, 0xFF3654BD}, fr_gradient);
		brushes[6]=createRadialShader(92, 93, rad_brush6, null);
		brushes[7]=createRadialShader(215, 202, rad_brush7, fr_gradient);
		brushes[8]=createRadialShader(215, 202, rad_brush8, null);
		
		brushes_trans[0]=createLinearShader(lin_squaregem_t, null);
		brushes_trans[1]=createRadialShader(212, 202, new int[]{0xFF0099FF, 0xFF000000, 0xFF96FAEF}, fr_gradient);
		brushes_trans[2]=createRadialShader(212, 202, new int[]{0xFFCE7E31, 0xFF000000, 0xFFC13D1C}, fr_gradient);
		brushes_trans[3]=createRadialShader(972, 975, new int[]{0xFF58171D, 0xFF000000, 0xFF46140F}, fr_gradient);
		brushes_trans[4]=createRadialShader(103, 113, new int[]{0xFF577D1C, 0xFF000000, 0xFF273C11}, fr_gradient);
		brushes_trans[5]=createRadialShader(972, 975, new int[]{0xFF3A6CDE, 0xFF000000, 0xFF111F3C}, fr_gradient);
		brushes_trans[6]=createRadialShader(92, 93, rad_brush6_t, null);
		brushes_trans[7]=createRadialShader(215, 202, rad_brush7_t, fr_gradient);
		brushes_trans[8]=createRadialShader(215, 202, rad_brush8_t, null);
		
		gemSprite=null;
		brushes_rendered=false;
	}
	
	// paints each brush into its frame of a copy of the first gem sprite sheet
	public void renderShaders()
	{
		// The flag is set before any drawing, so a failure leaves gemSprite null and is not
		// retried.
		if (!brushes_rendered)
		{
			brushes_rendered=true;
			
			GraphicsManager g=GraphicsManager.instance;
			
			Bitmap buffer = null;
			
			try
			{
				DisplayMetrics dm = BaseApplication.instance.getResources().getDisplayMetrics();
				buffer = Bitmap.createBitmap(dm.widthPixels*2, dm.heightPixels*2, Bitmap.Config.ARGB_8888);
				SpriteBank atlas=g.spriteBanks[0];
				SpriteSheet gemAtlas=atlas.sheets[0];
				// The later eraseColor(0) clears this sheet's bitmap to transparent, so only the
				// nine painted frames remain on it.
				gemSprite=new SpriteSheet(gemAtlas);
				
				Bitmap srcBitmap=gemSprite.getBitmap();
				srcBitmap.eraseColor(0);
				Paint paint=g.fillPaint;
				
				Canvas cvs=g.canvas;
				cvs.setBitmap(srcBitmap);
				
				for (int i=0; i<9; i++)
				{
					// Only the translation is undone by restore, before drawFrame, because
					// drawFrame takes its own x offset for frame i.
					cvs.save(Canvas.MATRIX_SAVE_FLAG);
					cvs.translate(gemSprite.frameWidth*i, 0);
					
					paint.setShader(brushes[i]);
					cvs.drawPath(path, paint);
					
					cvs.restore();
					
					// Frame i of the source sheet is drawn over the shape just filled with
					// brushes[i], at the same x offset.
					gemAtlas.drawFrame(cvs, gemSprite.frameWidth*i, 0, i);
				}
			}
			catch (Throwable t) {
				gemSprite=null;
			}
			
			if (buffer != null && !buffer.isRecycled()) {
				buffer.recycle();
			}
			
			// fillPaint is shared through the manager, so its shader is cleared to keep later
			// fills from using the last brush.
			g.fillPaint.setShader(null);
			g.canvas.setBitmap(g.screenBitmap);
		}
	}
	
	protected Shader createRadialShader(int x, int y, int []colors, float []positions)
	{
		float fX=unitW/1024.f;
		float fY=unitH/1024.f;
		// The radius runs from the centre to a corner on the far side, at 25 or 999 in cell space.
		// For centre (212, 202): dx = 787 and dy = 797, so r ≈ 1120 units before scaling by unitW
		// / 1024.
		float dx=(x>512?(x-25):(999-x))*fX;
		float dy=(y>512?(y-25):(999-y))*fY;
		float r=(float)Math.sqrt(dx*dx+dy*dy);
		return new RadialGradient(x*fX,y*fY,r, colors, positions, Shader.TileMode.REPEAT);
	}
	
	protected Shader createLinearShader(int []colors, float []positions)
	{
		float fX=unitW/1024.f;
		float fY=unitH/1024.f;
	    // The gradient runs along the cell diagonal from (50, 50) to (974, 974) in cell space and
	    // repeats beyond those ends.
	    return new LinearGradient(   50*fX,50*fY,974*fX         ,974*fY     ,
	    		colors, positions, Shader.TileMode.REPEAT);
	}
	
	public void updateLayers(int posX, int posY, int eX, int eY, int w, int h)
	{
		int mode=GameState.current.mode;
		// A rebuild is needed after a graphics revision change, a board move or a mode change;
		// otherwise the composed background is reused.
		if (cachedRevision != GraphicsManager.instance.revision ||
				this.posX != posX || this.posY != posY || cachedMode != mode)
		{
			ArrayList<Layer> layers = new ArrayList<Layer>();
			
			Layer bg=new Layer();
			bg.bitmap=((JewelApp)BaseApplication.instance).backdrop;
			
			// Centres the backdrop in the area reduced by eX and eY: for w 1080, a bitmap 1000
			// wide and eX 0, x = 40.
			bg.x=(w-bg.bitmap.getWidth()-eX)/2;
			bg.y=(h-bg.bitmap.getHeight()-eY)/2;
			
			layers.add(bg);

			Layer bgShadow=new Layer();
			bgShadow.ninePatch=boardShadow;
			bgShadow.bounds=shadowBounds;
			// shadowBounds is one shared rectangle that is moved, not copied, so the shadow follows
			// the latest position.
			shadowBounds.offsetTo(posX-shadowMargin, posY-shadowMargin);
			layers.add(bgShadow);

			// The score frame sits above the board's top edge, and like the coins image below it,
			// is shifted left by coinsWidth.
			Layer d=GraphicsManager.addLayer(layers, R.drawable.scoreframe,0,"lb",0xffffff,0);
			d.x=posX-coinsWidth;
			d.y=posY-scoreFrameHeight;
			
			d=GraphicsManager.addLayer(layers, R.drawable.op_coins,0,"lb",0xffffff,0);
			d.x=posX-coinsWidth;
			d.y=posY;
			
			// Mode 5 adds a mirrored pair on the board's right side, aligned so that the frame's
			// right edge ends coinsWidth past the board.
			if (mode == 5)
			{
				d=GraphicsManager.addLayer(layers, R.drawable.my_coins,0,"lb",0xffffff,0);
				d.x=layoutW+posX+coinsWidth-scoreFrameWidth;
				d.y=posY-scoreFrameHeight;

				d=GraphicsManager.addLayer(layers, R.drawable.op_coins,0,"lb",0xffffff,0);
				d.x=layoutW+posX;
				d.y=posY;
			}
			
			d=GraphicsManager.addLayer(layers, R.drawable.timer_frame,0,"lb",0xffffff,0);
			d.x=posX+timerFrameX;
			d.y=posY-scoreFrameHeight;
			
			// The cache fields are updated only after composing, so if composeBackground throws,
			// the next call tries the rebuild again.
			GraphicsManager.instance.composeBackground(layers);

			cachedRevision=GraphicsManager.instance.revision;
			cachedMode=mode;
			this.posX=posX; this.posY=posY;
		}
	}
	
	private TextLabel createTextLabel(float x, float y, String content, TextLabel parent)
	{
		// Uses the decorative font, centred text and a fixed 0.07 last argument; the numbers are
		// offsets around x and y in the units createLabel scales.
		return createLabel(true, content, x-1.5f,x+1.6f,y-0.4f,0.6f,0.07f, parent, Paint.Align.CENTER);
	}
	
	private SpriteElement createIcon(float x, float y)
	{
		SpriteSheet sp=GraphicsManager.instance.spriteBanks[0].sheets[22];
		// Board-unit coordinates are scaled by 1.3333 and the cell size: x = 2.3 with unitW 90
		// gives about 276 pixels.
		return new SpriteElement(sp,x*unitW*1.3333f, y*unitH*1.3333f, 1.5f,0,1);
	}
	
	private TextLabel createResourceLabel(int id, float x1, float y1, float x2, float y2, float z, TextLabel parent, Paint.Align align)
	{
		String s=BaseApplication.instance.getResources().getString(id);
		return createLabel(false, s, x1,y1,x2,y2,z, parent, align);
	}
	
	/**
	 * Picks the decorative font when fancy is set and the text font otherwise; the four position
	 * numbers are scaled first by 1.3333, then by unitW, unitW, unitH and unitH in turn.
	 */
	private TextLabel createLabel(boolean fancy, String content, float x1, float y1, float x2, float y2, float z, TextLabel parent, Paint.Align align)
	{
		Font fnt;
		
		if (fancy)
			fnt=BaseApplication.instance.decorFont;
		else
			fnt=BaseApplication.instance.textFont;
		
		String source;
		
		// optional '^' prefix is stripped
		char ch=content.length() > 0 ? content.charAt(0) : 0;
		
		if (ch == '^')
			source=content.substring(1);
		else
			source=content;
		
		x1*=1.3333f; y1*=1.3333f;
		x2*=1.3333f; y2*=1.3333f;
		
		TextLabel lb=new TextLabel(fnt, align, source, unitW*x1, y1*unitW, x2*unitH, y2*unitH, z);

		// With no parent, the label keeps the style TextLabel gives it by default.
		if (parent != null)
		{
			lb.copyStyle(parent);
		}
		
		return lb;
	}
}
