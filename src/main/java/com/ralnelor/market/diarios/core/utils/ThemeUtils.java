package com.ralnelor.market.diarios.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;

import com.ralnelor.market.diarios.core.R;

public class ThemeUtils {

    /**
	 * Cria um icone a ser utilizado como bandeira de país.
	 * Dimensões como altura e largura devem ser configuradas no dimens.
	 * @param context contexto da view atual
	 * @param color cor do shape
	 * @return o shape criado
	 */
	public static ShapeDrawable createCountryIconShape(Context context, String color){
    	ShapeDrawable shapeCountryImage =  new ShapeDrawable();
    	shapeCountryImage.setShape(new RectShape());
    	// getDimension returns pixels as a float, and the cast truncates, so 23.9 becomes 23.
    	shapeCountryImage.setIntrinsicHeight((int)context.getResources().getDimension(R.dimen.site_icon_height));
    	shapeCountryImage.setIntrinsicWidth((int)context.getResources().getDimension(R.dimen.site_icon_width));
    	// The colour must be in a form parseColor accepts, such as "#RRGGBB" or "#AARRGGBB", or it
    	// throws IllegalArgumentException.
    	shapeCountryImage.getPaint().setColor(Color.parseColor(color));
    	
    	return shapeCountryImage;
    }
    
    /**
     * Obtem o tema de acordo com a versão do Android.
     *
     * @return recurso de estilo, ou 0 em versões anteriores ao Honeycomb.
     */
    public static int getSherlockDarkDialogTheme() {
        // 0 means "no theme" and must be handled by the caller. From Honeycomb on, both branches
        // return the same style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 0;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return R.style.Theme_AppCompat_Light_DarkActionBar;            
        } else {
            return R.style.Theme_AppCompat_Light_DarkActionBar;

        }
    }

}
