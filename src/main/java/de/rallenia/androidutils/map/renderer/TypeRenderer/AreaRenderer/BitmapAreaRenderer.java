/*
 * Renders areas like its parent, but fills water and grassy areas with textures tiled in both
 * directions instead of plain colors. The two bitmaps are decoded once from resources in the
 * constructor, and each paint call wraps them in a new shader. Subsoil and unknown areas keep the
 * parent's colors.
 */
package de.rallenia.androidutils.map.renderer.TypeRenderer.AreaRenderer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

import de.rallenia.androidutils.R;

public class BitmapAreaRenderer extends SimpleAreaRenderer {
	
	private final Bitmap waterTexture;
	private final Bitmap grassTexture;

	public BitmapAreaRenderer(Resources res) {
		waterTexture = BitmapFactory.decodeResource(res, R.drawable.water_texture);
		grassTexture = BitmapFactory.decodeResource(res, R.drawable.grass_texture);
	}
	
	@Override
	protected Paint getWaterPaint() {
		Paint waterPaint = new Paint();
		waterPaint.setShader(new BitmapShader(waterTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		return waterPaint;
	}

	@Override
	protected Paint getGrassyPaint() {
		Paint grassPaint = new Paint();
		grassPaint.setShader(new BitmapShader(grassTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		return grassPaint;
	}
	
}
