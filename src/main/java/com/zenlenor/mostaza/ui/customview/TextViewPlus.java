package com.zenlenor.mostaza.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenlenor.mostaza.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView que ajusta el tamaño del texto dependiendo del ancho del control y el texto.
 */
public class TextViewPlus extends AppCompatTextView {
	
	// Atributos
	private Paint textPaint;
	private float preferredTextSize;
	private float minTextSize;
	private boolean adjustText;
    /**
     * Static cache shared by all instances, keyed by asset path, so each font file is created once
     * per process.
     */
    private static Map<String, Typeface> typefaces;
    
    // Constantes
	private static final String TAG = "TextViewPlus";
	

	
	/**
	 * Loads no font and leaves adjustment off. setCustomFont(Context, String) needs the cache
	 * created by the attribute constructors.
	 */
	public TextViewPlus(Context context) {
		super(context);
	}
	
	
	public TextViewPlus(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.autoScaleTextViewStyle);
	}
	
	
	public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Se configura el tipo de letra
		this.setCustomFont(context, attrs);
        // Se toman los atributos
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus, defStyleAttr, 0);
        // Index 0 of the styleable is the adjust flag and index 2 the minimum size (default 10px).
        // Index 1, the font asset, is read in setCustomFont.
        if (a.getBoolean(0, false)) {
        	this.adjustText = a.getBoolean(0, false);
            this.textPaint = new Paint();
	        this.minTextSize = a.getDimension(2, 10.0f);
	        a.recycle();

			/*
			* Se guarda el tamaño de texto para que se ajuste la informacion en caso
			* de que no se alcance ajustar el tamaño del texto
			*/
	        this.preferredTextSize = this.getTextSize();
        }
	}

    private void setCustomFont(Context context, AttributeSet attrs) {
        if (typefaces == null) {
            typefaces = new HashMap<String, Typeface>(3);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);

        String customFont = a.getString(1);
        setCustomFont(context, customFont);
        a.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        Typeface tf = null;
        
        if (typefaces.containsKey(asset)) {
            tf = typefaces.get(asset);
        } else {
            try {
                // Failed loads are not cached, so they are retried on each call. The method
                // returns false and keeps the current typeface.
                tf = Typeface.createFromAsset(context.getAssets(), asset);
                typefaces.put(asset, tf);
            } catch (Exception e) {
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
                return false;
            }
        }

        setTypeface(tf);
        return true;
    }
     

	 public void setMinTextSize(float minTextSize) {
		 this.minTextSize = minTextSize;
	 }
	 
	 
	 /**
	  * Binary search between preferredTextSize (upper) and minTextSize (lower) until they are
	  * within 0.5px. Example: 40 and 10 try 25 first. The search narrows copies of both bounds,
	  * so each refit starts again from the fields.
	  */
	 private void refitText(String text, int textWidth) {
		if (this.adjustText) {
			/*
			 * Se verifica que el ancho dado sea valido y que el texto no sea vacio
			 * Ninguna de las 2 condiciones debe darse, de hacerlo se permitira que
			 * el texto se genere tomando su tamaño original
			 */
		    if (textWidth > 0 && text != null && text.length() != 0) {
		        // Se define el tamaño real del texto
		    	int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
		        
		        // Se obtiene el paint del TextView para medir los contenidos
		        this.textPaint.set(this.getPaint());
		        
		        
		        float upper = this.preferredTextSize, lower = this.minTextSize;
		        // Se verifica que existe diferencia entre tamaño maximo y minimo
		        while ((upper - lower) > 0.5) {
		            // Se define el tamaño proyectado
		        	float size = (upper + lower) / 2;
		        	// Measures with a copy so the view's own paint is not resized during the
		        	// search.
		        	this.textPaint.setTextSize(size);
		        	
		        	// Se verifica si el texto cabe dentro del TextView
		            if (this.textPaint.measureText(text) >= targetWidth) {
		                // Sizes that reach or exceed the width become the new upper bound. The
		                // lower bound is what gets applied.
		                upper = size;
		            } else {
		                lower = size; 
		            }
		        }
		        
		        // Se toma el nuevo tamaño de texto
		        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lower);
		    }
		}
	 }

	 
	 @Override
	 protected void onTextChanged(CharSequence text, int start, int before, int end) {
		 try {
			 if (this.adjustText) {
				 // getWidth() is 0 before layout, so refitText skips until onSizeChanged gives a
				 // width.
				 this.refitText(text.toString(), this.getWidth());
			 }
	     } catch (Exception e) {

	     }
	 }
	
	 
	 @Override
	 protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
		 if (this.adjustText) {
			 // Only width changes trigger a refit. Height-only changes keep the current size.
			 if (w != oldWidth) {
		        this.refitText(this.getText().toString(), w);
			 }
	     }
	 }


	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
}
