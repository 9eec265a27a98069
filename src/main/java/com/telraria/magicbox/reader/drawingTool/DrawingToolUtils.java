/*
 * Drives the reader's floating drawing toolbar. It skins each toolbar and palette button from
 * theme entries, wires their click handlers, and turns each user action into a JavaScript call
 * sent into the fragment's web view through loadUrl. Each call names the page's content id, its
 * iframe id and a colour code. All mode state lives on the shared ReaderFragment and
 * ReaderLaunchActivity objects, such as isPen, isHighlter, isViewMode, the two palette flags and
 * the colour tag on highlightColorBtn, so every handler and helper reads and writes the same
 * fields. The constructor caches the theme items, and setUpDrawingToolItems must run once the
 * fragment's views exist. After that, enableDrawingTool (edit mode) and setDefaultDrawingTool
 * (view-only mode) switch the toolbar between its two states, and in two-page view most actions
 * send one left-page and one right-page script, each guarded by its own content info.
 */
package com.telraria.magicbox.reader.drawingTool;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ThemeItem;

import org.json.JSONException;

/**
 * Keeps no drawing state of its own. Apart from the cached theme entries, every field it changes
 * belongs to readerFrag or readerAct, so other code that reads those flags sees the changes at
 * once.
 */
public class DrawingToolUtils {

	/**
	 * Supplies the theme parser (themeDict and imagesPath), the pager whose paging is switched off
	 * while drawing, and the tool flags isDrawingToolVisible, isDrawingToolOn, isCloseTool and
	 * isActionDrawingButton.
	 */
	ReaderLaunchActivity readerAct;
	/**
	 * Owns every view and drawing field touched here: the toolbar and palette buttons, the web
	 * view, contentInfo/contentInfo2 with iFrameid/iFrameid2 for the left and right page, the
	 * saved drawing objects, pageIndex and the mode flags.
	 */
	ReaderFragment readerFrag;

	/**
	 * Theme entries filled by setThemeItems. Each one supplies the normal and selected image names
	 * used by its setter, and the tool and colour entries also supply a disabled image name.
	 */
	ThemeItem penItem;
	ThemeItem highlightItem;
	ThemeItem blueItem;
	ThemeItem yellowItem;
	ThemeItem greenItem;
	ThemeItem redItem;
	ThemeItem violetItem;
	ThemeItem erasorItem;
	ThemeItem closeItem;
	ThemeItem editItem;
	ThemeItem draggableItem;
	ThemeItem blueSubMenuItem;
	ThemeItem yellowSubMenuItem;
	ThemeItem redSubMenuItem;
	ThemeItem violetSubMenuItem;
	ThemeItem greenSubMenuItem;
	ThemeItem eraseAllItem;
	ThemeItem eraseSelectedItem;
	ThemeItem submenuViewItem;
	
	/**
	 * The entries are read once here, so the theme parser on readerAct must already hold its
	 * dictionary when this object is built. The setters keep using these cached entries
	 * afterwards.
	 */
	public DrawingToolUtils(ReaderFragment readerFrag, ReaderLaunchActivity readerAct) {
		super();
		this.readerAct = readerAct;
		this.readerFrag = readerFrag;
		setThemeItems();
	}
	
	/**
	 * Looks up each entry by its theme key. Fields start as null, so if one lookup throws, the
	 * catch skips the remaining assignments and those entries stay null. Every setter checks its
	 * entry for null and then leaves the button unchanged, so a missing theme degrades to unthemed
	 * buttons rather than a crash.
	 */
	void setThemeItems(){
		try {
			penItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Pen");
			highlightItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Highlight");
			blueItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Blue_Android");
			yellowItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Yellow_Android");
			greenItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Green_Android");
			redItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Red_Android");
			violetItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Violet_Android");
			erasorItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Erasor_Android");
			closeItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Close_Button");
			editItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Edit_Button");
			draggableItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Draggable_Button");
			blueSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Blue_Tool");
			yellowSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Yellow_Tool");
			redSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Red_Tool");
			violetSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Violet_Tool");
			greenSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Green_Tool");
			eraseAllItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Erase_All_Tool");
			eraseSelectedItem = readerAct.readerThemeParser.themeDict.get("DT_EraserBar_Eraser_Button");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//************************************ Set Themes Start ***************************************//
	void setPenBtnTheme(Button penBtn, boolean isSelected){
		if (penItem != null) {
			try {
				if (isSelected) {
					String path = penItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, penBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = penItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, penBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * penBtn is an ImageButton, because it is also passed to setPenBtnDisabledTheme, which takes
	 * only ImageButton, so the listeners in this class resolve to this overload. It calls the
	 * four-argument loader with a trailing null and, in the normal state only, also clears the
	 * button background.
	 */
	void setPenBtnTheme(ImageButton penBtn, boolean isSelected){
		if (penItem != null) {
			try {
				if (isSelected) {
					String path = penItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, penBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = penItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, penBtn, readerAct.readerThemeParser.imagesPath+path,null);
					penBtn.setBackground(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern as the pen setter, for the highlighter entry. highlighterBtn reaches
	 * setHighlightBtnDisabledTheme as an ImageButton, so the overload below is the one this class
	 * uses.
	 */
	void setHighlightBtnTheme(Button highlightBtn, boolean isSelected){
		if (highlightItem != null) {
			try {
				if (isSelected) {
					String path = highlightItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, highlightBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = highlightItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, highlightBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Like the pen ImageButton setter, the normal state also clears the background.
	 * enableDrawingTool, closeColorSelector and the pen listener pass false, so the highlighter's
	 * background is cleared whenever the pen becomes active.
	 */
	void setHighlightBtnTheme(ImageButton highlightBtn, boolean isSelected){
		if (highlightItem != null) {
			try {
				if (isSelected) {
					String path = highlightItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, highlightBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = highlightItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, highlightBtn, readerAct.readerThemeParser.imagesPath+path,null);
					highlightBtn.setBackground(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The colour setters skin highlightColorBtn, which shows the chosen colour. showColorSelector
	 * passes true and closeDefaultColorSelector passes false, so the image tracks whether the
	 * palette is open. Red pairs with colour tag "1" throughout this class.
	 */
	void setRedBtnTheme(Button redBtn, boolean isSelected){
		if (redItem != null) {
			try {
				if (isSelected) {
					String path = redItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, redBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = redItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, redBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * highlightColorBtn is passed to the ImageButton-only disabled setters, so this overload is
	 * the one used. Unlike the pen, highlighter and erasor ImageButton setters, the colour setters
	 * leave the background as it is in the normal state.
	 */
	void setRedBtnTheme(ImageButton redBtn, boolean isSelected){
		if (redItem != null) {
			try {
				if (isSelected) {
					String path = redItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, redBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = redItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, redBtn, readerAct.readerThemeParser.imagesPath+path,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Green pairs with tag "4", and it is also the fallback for any tag other than "1", "2", "3"
	 * or "5" in every tag chain here.
	 */
	void setGreenBtnTheme(Button greenBtn, boolean isSelected){
		if (greenItem != null) {
			try {
				if (isSelected) {
					String path = greenItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, greenBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = greenItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, greenBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setGreenBtnTheme(ImageButton greenBtn, boolean isSelected){
		if (greenItem != null) {
			try {
				if (isSelected) {
					String path = greenItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, greenBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = greenItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, greenBtn, readerAct.readerThemeParser.imagesPath+path,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Yellow pairs with tag "2". The tag value, not the image, is what reaches the drawing scripts
	 * as the colour argument.
	 */
	void setYellowBtnTheme(Button yellowBtn, boolean isSelected){
		if (yellowItem != null) {
			try {
				if (isSelected) {
					String path = yellowItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, yellowBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = yellowItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, yellowBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setYellowBtnTheme(ImageButton yellowBtn, boolean isSelected){
		if (yellowItem != null) {
			try {
				if (isSelected) {
					String path = yellowItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, yellowBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = yellowItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, yellowBtn, readerAct.readerThemeParser.imagesPath+path,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Blue pairs with tag "3". In the tag chains it is tested second, after red, although its tag
	 * number comes after yellow's.
	 */
	void setBlueBtnTheme(Button blueBtn, boolean isSelected){
		if (blueItem != null) {
			try {
				if (isSelected) {
					String path = blueItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, blueBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = blueItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, blueBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setBlueBtnTheme(ImageButton blueBtn, boolean isSelected){
		if (blueItem != null) {
			try {
				if (isSelected) {
					String path = blueItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, blueBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = blueItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, blueBtn, readerAct.readerThemeParser.imagesPath+path,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Violet pairs with tag "5", the last explicit case before the green fallback in each tag
	 * chain.
	 */
	void setVioletBtnTheme(Button violetBtn, boolean isSelected){
		if (violetItem != null) {
			try {
				if (isSelected) {
					String path = violetItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, violetBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = violetItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, violetBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setVioletBtnTheme(ImageButton violetBtn, boolean isSelected){
		if (violetItem != null) {
			try {
				if (isSelected) {
					String path = violetItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, violetBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = violetItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, violetBtn, readerAct.readerThemeParser.imagesPath+path,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * showErasorSelector shows the erasor selected while its palette is open, and
	 * closeErasorSelector returns it to normal.
	 */
	void setEraserBtnTheme(Button erasorBtn, boolean isSelected){
		if (erasorItem != null) {
			try {
				if (isSelected) {
					String path = erasorItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, erasorBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = erasorItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, erasorBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * erasorBtn is an ImageButton, because setErasorBtnDisabledTheme takes one, so this is the
	 * overload used. As with the pen, the normal state clears the background.
	 */
	void setEraserBtnTheme(ImageButton erasorBtn, boolean isSelected){
		if (erasorItem != null) {
			try {
				if (isSelected) {
					String path = erasorItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, erasorBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = erasorItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, erasorBtn, readerAct.readerThemeParser.imagesPath+path,null);
					erasorBtn.setBackground(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Besides the image, sets the label colour from the entry's text colours. Color.parseColor
	 * throws IllegalArgumentException on a string it cannot parse. The catch then skips the
	 * colour, but the image load has already been requested.
	 */
	void setCloseBtnTheme(Button closeBtn,boolean isSelected){
		if (closeItem != null) {
			try {
				if (isSelected) {
					String path = closeItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, closeBtn, readerAct.readerThemeParser.imagesPath+path);
					closeBtn.setTextColor(Color.parseColor(closeItem.getTextColor().getSelectedColor()));
				} else {
					String path = closeItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, closeBtn, readerAct.readerThemeParser.imagesPath+path);
					closeBtn.setTextColor(Color.parseColor(closeItem.getTextColor().getNormalColor()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * In both states the label takes the entry's normal text colour and the background is set to
	 * the TRANSPARENT colour resource. If parsing the first text colour throws, the outer catch
	 * ends the method before the background is applied. A failure reading the background colour is
	 * caught by its own inner try, so the steps after it still run.
	 */
	void setEditBtnTheme(Button editBtn, boolean isSelected){
		if (editItem != null) {
			try {
				editBtn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
				try {
					editItem.getBackgroundColor().getNormalColor();
				} catch (Exception e) {
					e.printStackTrace();
				}
				editBtn.setBackgroundColor(readerAct.getResources().getColor(R.color.TRANSPARENT));
				if (isSelected) {
					editBtn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
					editBtn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
				} else {
					editBtn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
					editBtn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Skins the drag handle. showDrawingTool removes this button's touch listener and puts the
	 * drag handler on the whole toolbar container instead.
	 */
	void setDraggableTheme(Button drag, boolean isSelected){
		if (draggableItem != null) {
			try {
				if (isSelected) {
					String path = draggableItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, drag, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = draggableItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, drag, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Palette swatches. Each colour listener selects its own swatch and deselects the other four,
	 * so one swatch is shown selected at a time, and setUpDrawingToolItems starts with green
	 * selected.
	 */
	void setSubMenuBlueTheme(Button blueBtn, boolean isSelected){
		if (blueSubMenuItem != null) {
			try {
				if (isSelected) {
					String path = blueSubMenuItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, blueBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = blueSubMenuItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, blueBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setSubMenuYellowTheme(Button yellowBtn, boolean isSelected){
		if (yellowSubMenuItem != null) {
			try {
				if (isSelected) {
					String path = yellowSubMenuItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, yellowBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = yellowSubMenuItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, yellowBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setSubMenuRedTheme(Button redBtn, boolean isSelected){
		if (redSubMenuItem != null) {
			try {
				if (isSelected) {
					String path = redSubMenuItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, redBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = redSubMenuItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, redBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Violet swatch, deselected by each of the other four colour listeners.
	 */
	void setSubMenuVioletTheme(Button VioletBtn, boolean isSelected){
		if (violetSubMenuItem != null) {
			try {
				if (isSelected) {
					String path = violetSubMenuItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, VioletBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = violetSubMenuItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, VioletBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Green swatch. It is the one passed true at setup, matching the green fallback in the tag
	 * chains.
	 */
	void setSubMenuGreenlTheme(Button greenBtn, boolean isSelected){
		if (greenSubMenuItem != null) {
			try {
				if (isSelected) {
					String path = greenSubMenuItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, greenBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = greenSubMenuItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, greenBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Skins the erase-selected swatch (eraseDrag), which has only an ImageButton overload.
	 * setUpDrawingToolItems starts it selected, showErasorSelector and closeErasorSelector set it
	 * normal, and tapping it sets it selected again.
	 */
	void setSubMenuEraseSelectedTheme(ImageButton eraseSelectedBtn, boolean isSelected){
		if (eraseSelectedItem != null) {
			try {
				if (isSelected) {
					String path = eraseSelectedItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, eraseSelectedBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = eraseSelectedItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, eraseSelectedBtn, readerAct.readerThemeParser.imagesPath+path,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * eraseAll is looked up as an ImageButton, so the ImageButton overload below is the one this
	 * class uses.
	 */
	void setSubMenuEraseAllTheme(Button eraseAllBtn, boolean isSelected){
		if (eraseAllItem != null) {
			try {
				if (isSelected) {
					String path = eraseAllItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, eraseAllBtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = eraseAllItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, eraseAllBtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every call shown here passes false, at setup and in showErasorSelector, so erase-all always
	 * displays its normal image.
	 */
	void setSubMenuEraseAllTheme(ImageButton eraseAllBtn, boolean isSelected){
		if (eraseAllItem != null) {
			try {
				if (isSelected) {
					String path = eraseAllItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, eraseAllBtn, readerAct.readerThemeParser.imagesPath+path,null);
				} else {
					String path = eraseAllItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, eraseAllBtn, readerAct.readerThemeParser.imagesPath+path,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps the flag the other way round from the other setters: true loads the normal image and
	 * false loads the selected one. setUpDrawingToolItems, enableDrawingTool and
	 * setDefaultDrawingTool all pass true, so the close button on the bar shows the entry's normal
	 * image.
	 */
	void setCloseDrawingToolBarTheme(Button closeToolbtn, boolean isSelected){
		if (closeItem != null) {
			try {
				if (isSelected) {
					String path = closeItem.getElementImage().getNormalImage();
					UIUtil.loadBitmapAsynchronously(null, closeToolbtn, readerAct.readerThemeParser.imagesPath+path);
				} else {
					String path = closeItem.getElementImage().getSelectedImage();
					UIUtil.loadBitmapAsynchronously(null, closeToolbtn, readerAct.readerThemeParser.imagesPath+path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}
	}
	//************************************ Set Themes End ***************************************//
	
	//----------------------Drawing Tool Button Actions Start----------------------------
	
	public void setUpDrawingToolItems() {
		
			// Wires every toolbar and palette listener and applies the starting skins. It must run
			// after readerFrag.view is inflated, because it looks up erase_all, erase_drag and the
			// five colour buttons by id and stores them on the fragment. Calling it again replaces
			// the listeners rather than adding more, because setOnClickListener keeps one listener
			// per view.
			setEditBtnTheme(readerFrag.editTool,true);
			setCloseDrawingToolBarTheme(readerFrag.closeToolBtn,true);
			
			// Edit button onClick Listener
			readerFrag.editTool.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The label acts as the mode switch. Edit text enters edit mode, and Save
						// text sends the drawing status. The comparison ignores case, and a label
						// matching neither string does nothing.
						if(readerFrag.editTool.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.drawing_tool_edit))){
								// Paging stays off for the whole edit session. closeDrawingTool
								// and showCloseAndSaveDialog turn it back on.
								readerAct.pager.setPagingEnabled(false);
								boolean isZoomout = false;
									// Zooming out in Edit mode
									while(readerFrag.readerWebView.zoomOut()){
										isZoomout = true;
										System.out.print("Zooming Out");
									}
									if(isZoomout){
										// After at least one zoom step, enableDrawingTool runs
										// 1000 ms later through a Handler made on the click
										// thread, so the canvas scripts follow the zoom change by
										// one second. With no zoom step it runs at once.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												enableDrawingTool();
											}
										}, 1000);
									} else {
										enableDrawingTool();
									}
						} else if(readerFrag.editTool.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.drawing_tool_save))){
							// Save branch. It reads each page's saved "data" string and reports
							// it, together with the page's content id and iframe id, to the
							// getNewDrawingStatus scripts.
							readerAct.isActionDrawingButton = false;
							String leftPageContentId = "";
							String rightPageContentId = "";
							// A JSONException anywhere in this block jumps to the catch. Neither
							// script is sent and the label keeps its text.
							try {
								String leftPageDrawingData = null;
								if(readerFrag.leftPageDrawObj != null){
								 		leftPageDrawingData = (String) readerFrag.leftPageDrawObj.get("data");
								}
								String rightPageDrawingData = null;
								if(readerFrag.rightPageDrawObj != null){
								 		rightPageDrawingData = (String) readerFrag.rightPageDrawObj.get("data");
								}
								
								if(readerFrag.contentInfo2 != null){
									rightPageContentId = readerFrag.contentInfo2.getContentID();
									// A content id equal to "toc", in any case, is sent as an
									// empty string. The same rule is applied to the left page
									// below.
									if(rightPageContentId.equalsIgnoreCase("toc")) rightPageContentId = "";
								}
								
								if(readerFrag.contentInfo != null){
									leftPageContentId = readerFrag.contentInfo.getContentID();
									if(leftPageContentId.equalsIgnoreCase("toc")) leftPageContentId = "";
								}
								
								// Two-page view sends one combined call carrying both pages.
								// Otherwise only the left page's values are used.
								if(HTMLPageCreator.isTwoPageView(readerAct)){
									// A null data value is joined as the text null inside quotes,
									// so the script receives the string 'null', not a JS null. For
									// example, leftPageContentId "c12", iFrameid "iframe3" and no data
									// give getNewDrawingStatus('c12','iframe3','null').
									readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatusOnTwoPage('"+leftPageContentId+"','"+readerFrag.iFrameid+"','"+leftPageDrawingData+"','"+rightPageContentId+"','"+readerFrag.iFrameid2+"','"+rightPageDrawingData+"');");
								} else {
									readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatus('"+leftPageContentId+"','"+readerFrag.iFrameid+"','"+leftPageDrawingData+"');");
								}
								
								// After the script, the label follows isViewMode: Edit in view
								// mode, Save otherwise. isViewMode itself is not changed here.
								if(readerFrag.isViewMode){
									readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
								} else {
									readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_save));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			
			// Pen button onClick Listener
			readerFrag.penBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pen and highlighter listeners set the two flags opposite to each other.
					// enableDrawingTool and closeColorSelector read them to decide which mode
					// script to re-send.
					readerFrag.isPen = true;
					readerFrag.isHighlter = false;
					// Both palettes close first. This also returns highlightColorBtn and the
					// erasor button to their normal images.
					closeDefaultColorSelector();
					closeErasorSelector();
						// The colour argument is the tag on highlightColorBtn. For contentInfo id
						// "c7", iFrameid "iframe2" and the blue tag, the single-page call is
						// freeHandPenDrawing('c7','iframe2','3'). In two-page view each side is
						// sent only when its content info is set.
						if(HTMLPageCreator.isTwoPageView(readerAct)){
							if(readerFrag.contentInfo != null){
								readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
							}
							if(readerFrag.contentInfo2 != null){
								readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
							}
						} else {
							readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
						}
						// Skins are applied after the script: pen selected, highlighter normal.
						setPenBtnTheme(readerFrag.penBtn, true);
						setHighlightBtnTheme(readerFrag.highlighterBtn, false);
				}
			});
				
			//Highlighter button onClick Listener
			readerFrag.highlighterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirrors the pen listener with the freeHandHighlight scripts and the flags
					// reversed.
					readerFrag.isHighlter = true;
					readerFrag.isPen = false;
					closeDefaultColorSelector();
					closeErasorSelector();
						if(HTMLPageCreator.isTwoPageView(readerAct)){
							
							if(readerFrag.contentInfo != null){
								readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
							}
							if(readerFrag.contentInfo2 != null){
								readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
							}
						} else {
							readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
						}
						setPenBtnTheme(readerFrag.penBtn, false);
						setHighlightBtnTheme(readerFrag.highlighterBtn, true);
				}
			});
			
			// isColorPalletOpen true means the palette is closed and this tap opens it.
			// showColorSelector sets the flag false and closeDefaultColorSelector sets it back to
			// true. The erasor palette is closed first, so the two palettes are not shown
			// together.
			readerFrag.highlightColorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeErasorSelector();
					if(readerFrag.isColorPalletOpen){
						showColorSelector();
					} else {
						closeColorSelector();
					}
				}
			});
			
			// Same toggle for the erasor palette through isErasorPalletOpen. When the palette
			// closes, the active tool is re-selected and its drawing script re-sent, so drawing
			// resumes in the last pen or highlighter mode.
			readerFrag.erasorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDefaultColorSelector();
					if(readerFrag.isErasorPalletOpen){
						showErasorSelector();
					} else {
						closeErasorSelector();
						// isPen and isHighlter are tested separately. Through the listeners above
						// only one of them is true, so one mode script is sent.
						if(readerFrag.isPen){
							setPenBtnTheme(readerFrag.penBtn, true);
							if(HTMLPageCreator.isTwoPageView(readerAct)){
								
								if(readerFrag.contentInfo != null){
									readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
								}
								if(readerFrag.contentInfo2 != null){
									readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
								}
							} else {
								readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
							}
						}
						if(readerFrag.isHighlter){
							setHighlightBtnTheme(readerFrag.highlighterBtn, true);
							if(HTMLPageCreator.isTwoPageView(readerAct)){
								
								if(readerFrag.contentInfo != null){
									readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
								}
								if(readerFrag.contentInfo2 != null){
									readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
								}
							} else {
								readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
							}
						}
					}
				}
			});
			
			// Stored on the fragment because showErasorSelector and closeErasorSelector read these
			// same fields.
			readerFrag.eraseAll = (ImageButton) readerFrag.view.findViewById(R.id.erase_all);
			readerFrag.eraseDrag = (ImageButton) readerFrag.view.findViewById(R.id.erase_drag);
			
			// Starting state: erase-all normal, erase-selected shown selected.
			setSubMenuEraseAllTheme(readerFrag.eraseAll,false);
			setSubMenuEraseSelectedTheme(readerFrag.eraseDrag,true);
			readerFrag.eraseAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends checkPageHasDrawing with iframe ids built from pageIndex rather than
					// from the iFrameid fields. For pageIndex 4 the left id is 'iframe5' and the
					// right id is 'iframe6'. Two-page view with a right page sends four arguments,
					// a left page alone sends the right pair as empty strings, and single-page
					// view sends two arguments. This handler shows no dialog itself.
					if(HTMLPageCreator.isTwoPageView(readerAct)) {
						if(readerFrag.contentInfo2 != null) {
							readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('"+readerFrag.contentInfo.getContentID()+"','iframe"+(readerFrag.pageIndex+1)+"','"+readerFrag.contentInfo2.getContentID()+"','iframe"+(readerFrag.pageIndex+2)+"')");
						} else if(readerFrag.contentInfo != null) {
							readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('"+readerFrag.contentInfo.getContentID()+"','iframe"+(readerFrag.pageIndex+1)+"','','')");
						}
					} else {
						readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('"+readerFrag.contentInfo.getContentID()+"','iframe"+(readerFrag.pageIndex+1)+"')");
					}
				}
			});
			
			readerFrag.eraseDrag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends an eraseDrawing script for each shown page, each side guarded by its
					// own content info in two-page view, and then re-skins the erase-selected
					// swatch as selected.
					if(HTMLPageCreator.isTwoPageView(readerAct)){
						if(readerFrag.contentInfo != null){
							readerFrag.readerWebView.loadUrl("javascript:eraseDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
						} 
						if(readerFrag.contentInfo2 != null){
							readerFrag.readerWebView.loadUrl("javascript:eraseDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");
						} 
					} else {
						readerFrag.readerWebView.loadUrl("javascript:eraseDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
					}
					setSubMenuEraseSelectedTheme(readerFrag.eraseDrag,true);
				}
			});
	
			
			// Drawing Tool Close button Click Listener
			readerFrag.closeToolBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCloseTool is true only while this click runs, because closeDrawingTool
					// sets it back to false before returning.
					readerAct.isActionDrawingButton = false;
					readerAct.isCloseTool = true;
					closeDrawingTool();
					
				}
			});
			
			//**********************Color Selector Buttons*******************************//
			readerFrag.redColor = (Button) readerFrag.view.findViewById(R.id.select_red);
			// The five palette buttons are looked up by id and stored on the fragment. The
			// listeners below reach them through those fields.
			readerFrag.yellowColor = (Button) readerFrag.view.findViewById(R.id.select_yellow);
			readerFrag.blueColor = (Button) readerFrag.view.findViewById(R.id.select_blue);
			readerFrag.greenColor = (Button) readerFrag.view.findViewById(R.id.select_green);
			readerFrag.violetColor = (Button) readerFrag.view.findViewById(R.id.select_violet);
			
			// Green starts selected, matching the green fallback used for any tag other than 1, 2,
			// 3 or 5.
			setSubMenuRedTheme(readerFrag.redColor,false);
			setSubMenuYellowTheme(readerFrag.yellowColor,false);
			setSubMenuBlueTheme(readerFrag.blueColor,false);
			setSubMenuGreenlTheme(readerFrag.greenColor,true);
			setSubMenuVioletTheme(readerFrag.violetColor,false);
			
			//<--------------------------------Select Red Button onClick Listener---------------------------//
			readerFrag.redColor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Tag "1" is red. Later drawing scripts and the tag chains in
					// showColorSelector, closeDefaultColorSelector, enableDrawingTool and
					// setDefaultDrawingTool all read this tag.
					readerFrag.highlightColorBtn.setTag("1");
					
					// The selected red image goes on highlightColorBtn first. Because the palette
					// is showing, closeColorSelector below then re-skins it with the normal red
					// image and re-sends the active tool's script with the new tag.
					setRedBtnTheme(readerFrag.highlightColorBtn,true);
					setSubMenuRedTheme(readerFrag.redColor,true);
					
					
					//deselect Yellow color button
					setSubMenuYellowTheme(readerFrag.yellowColor, false);
					//deselect Blue color button
					setSubMenuBlueTheme(readerFrag.blueColor,false);
					//deselect Green color button
					setSubMenuGreenlTheme(readerFrag.greenColor,false);
					//deselect Violet color button
					setSubMenuVioletTheme(readerFrag.violetColor,false);
					
					// Must come after setTag, because closeColorSelector reads the tag both for
					// the skin and for the script's colour argument.
					closeColorSelector();
				}
			});
			//<---------------------------------------Select Red Button onClick Listener ends-----------------------------------------//
			
			//<--------------------------------Select Yellow Button onClick Listener---------------------------//
			readerFrag.yellowColor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Tag "2" is yellow. Apart from the tag and the swatches it selects and
					// deselects, this listener matches the red one.
					readerFrag.highlightColorBtn.setTag("2");
					
					setYellowBtnTheme(readerFrag.highlightColorBtn,true);
					setSubMenuYellowTheme(readerFrag.yellowColor,true);
					
					setSubMenuRedTheme(readerFrag.redColor,false);
					setSubMenuBlueTheme(readerFrag.blueColor,false);
					setSubMenuGreenlTheme(readerFrag.greenColor,false);
					setSubMenuVioletTheme(readerFrag.violetColor,false);
					
					closeColorSelector();
				}
			});
			//<----------------------------------------Select Yellow Button onClick Listener ends-----------------------------------------//
			
			//<--------------------------------Select Blue Button onClick Listener---------------------------//
			readerFrag.blueColor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Tag "3" is blue. The same select, deselect and close steps follow.
					readerFrag.highlightColorBtn.setTag("3");
					
					setBlueBtnTheme(readerFrag.highlightColorBtn,true);
					setSubMenuBlueTheme(readerFrag.blueColor,true);
					
					setSubMenuRedTheme(readerFrag.redColor,false);
					setSubMenuYellowTheme(readerFrag.yellowColor, false);
					setSubMenuGreenlTheme(readerFrag.greenColor,false);
					setSubMenuVioletTheme(readerFrag.violetColor,false);
							
					closeColorSelector();
				}
			});
			//<---------------------------------------Select Blue Button onClick Listener ends-----------------------------------------//
			
			//<--------------------------------Select GreenColor onClick Listener---------------------------//
			readerFrag.greenColor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Tag "4" is green. The tag chains elsewhere reach green only through their
					// final else branch.
					readerFrag.highlightColorBtn.setTag("4");
					
					setGreenBtnTheme(readerFrag.highlightColorBtn,true);
					setSubMenuGreenlTheme(readerFrag.greenColor,true);
					
					setSubMenuRedTheme(readerFrag.redColor,false);
					setSubMenuYellowTheme(readerFrag.yellowColor, false);
					setSubMenuBlueTheme(readerFrag.blueColor,false);
					setSubMenuVioletTheme(readerFrag.violetColor,false);
					
					closeColorSelector();
				}
			});
			//<-----------------------------------------Select GreenColor onClick Listener ends-----------------------------------------//
			
			//<--------------------------------Select Violet Button onClick Listener---------------------------//
			readerFrag.violetColor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tag "5" is violet, the last swatch in the palette.
					readerFrag.highlightColorBtn.setTag("5");
					
					setVioletBtnTheme(readerFrag.highlightColorBtn,true);
					setSubMenuVioletTheme(readerFrag.violetColor,true);
					
					setSubMenuRedTheme(readerFrag.redColor,false);
					setSubMenuYellowTheme(readerFrag.yellowColor, false);
					setSubMenuBlueTheme(readerFrag.blueColor,false);
					setSubMenuGreenlTheme(readerFrag.greenColor,false);
					
					closeColorSelector();
				}
			});
			//<--------------------------------Select Violet onClick Listener ends--------------------//
		
	}
	
	//<----------------------------Functions--------------------------->//
	
	/**
	 * For making drawing tool visible.
	 */
	public void showDrawingTool(){
		
			// Shows the toolbar container and moves dragging onto it. The container gets the
			// fragment's drag handler, and the drag button is left with no touch listener of its
			// own.
			readerFrag.view.findViewById(R.id.drawing_tool).setVisibility(View.VISIBLE);
			
			RelativeLayout drawingTool = (RelativeLayout) readerFrag.view.findViewById(R.id.drawing_tool);
			Button dragButton = (Button) readerFrag.view.findViewById(R.id.drag);
			drawingTool.setOnTouchListener(readerFrag.drawingToolDragHandler);
			dragButton.setOnTouchListener(null);
			
			// The activity's record of this state, cleared again by closeDrawingTool.
			readerAct.isDrawingToolVisible = true;
			
	}
	
	/**
	 * For closing drawing tool.
	 */
	public void closeDrawingTool(){
		
			// Hides the toolbar and restores reading: paging is switched back on and the visible,
			// on and close flags are reset.
			readerFrag.view.findViewById(R.id.drawing_tool).setVisibility(View.GONE);
			
			readerAct.isDrawingToolVisible = false;
			readerAct.pager.setPagingEnabled(true);
			readerAct.isDrawingToolOn = false;
			readerAct.isCloseTool = false;

			// Closing both palettes returns highlightColorBtn and the erasor button to normal
			// images, so the next showDrawingTool starts from those images.
			closeDefaultColorSelector();
			closeErasorSelector();
			// Removes each shown page's canvas. Both layouts guard the call with the page's
			// content info.
			if(HTMLPageCreator.isTwoPageView(readerAct)){
				if(readerFrag.contentInfo != null){
					readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
				}
				if(readerFrag.contentInfo2 != null){
					readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");
				}
			} else {
				if(readerFrag.contentInfo != null){
					readerFrag.readerWebView.loadUrl("javascript:removeCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
				}
			}
		
	}
	
	/**
	 * For Showing Color selector buttons.
	 */
	public void showColorSelector(){

			// Opens the palette and shows the current colour as selected. The chain maps tags 1,
			// 3, 2 and 5 to red, blue, yellow and violet, and anything else to green.
			readerFrag.colorLayout.setVisibility(View.VISIBLE);
			if(readerFrag.highlightColorBtn.getTag().equals("1")){
				setRedBtnTheme(readerFrag.highlightColorBtn, true);
			} else if(readerFrag.highlightColorBtn.getTag().equals("3")){
				setBlueBtnTheme(readerFrag.highlightColorBtn, true);
			} else if(readerFrag.highlightColorBtn.getTag().equals("2")){
				setYellowBtnTheme(readerFrag.highlightColorBtn, true);
			} else if(readerFrag.highlightColorBtn.getTag().equals("5")){
				setVioletBtnTheme(readerFrag.highlightColorBtn, true);
			} else {
				setGreenBtnTheme(readerFrag.highlightColorBtn, true);
			}
			// false here means the palette is open, so the next tap on highlightColorBtn closes
			// it.
			readerFrag.isColorPalletOpen = false;
			// The active tool shows its normal image while the palette is open. closeColorSelector
			// selects it again.
			if(readerFrag.isPen){
				setPenBtnTheme(readerFrag.penBtn, false);
			} else {
				setHighlightBtnTheme(readerFrag.highlighterBtn, false);
			}
		
	}
	
	public void closeDefaultColorSelector(){
		// Acts only when the palette is visible. Called with the palette hidden, it changes
		// neither the skins nor isColorPalletOpen, which lets the pen, highlighter, erasor and
		// close paths call it without checking first.
		if(readerFrag.colorLayout.getVisibility() == View.VISIBLE){
			readerFrag.colorLayout.setVisibility(View.GONE);
			if(readerFrag.highlightColorBtn.getTag().equals("1")){
				setRedBtnTheme(readerFrag.highlightColorBtn, false);
			} else if(readerFrag.highlightColorBtn.getTag().equals("3")){
				setBlueBtnTheme(readerFrag.highlightColorBtn, false);
			} else if(readerFrag.highlightColorBtn.getTag().equals("2")){
				setYellowBtnTheme(readerFrag.highlightColorBtn, false);
			} else if(readerFrag.highlightColorBtn.getTag().equals("5")){
				setVioletBtnTheme(readerFrag.highlightColorBtn, false);
			} else {
				setGreenBtnTheme(readerFrag.highlightColorBtn, false);
			}
			// true means closed, so the next tap on highlightColorBtn reopens the palette.
			readerFrag.isColorPalletOpen = true;
		}
	}
	/**
	 * For Closing Color Selector buttons.
	 * 
	 */
	public void closeColorSelector(){
		
		// Unlike closeDefaultColorSelector, this also re-sends the active tool's drawing script
		// with the current tag and re-selects that tool's skin, so a colour change reaches the
		// canvas. The steps after the close run even when the palette was already hidden, as in
		// showCloseAndSaveDialog.
		closeDefaultColorSelector();
			
			if(readerFrag.isPen){
				if(HTMLPageCreator.isTwoPageView(readerAct)){
					if(readerFrag.contentInfo != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
					if(readerFrag.contentInfo2 != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
				} else {
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
				}
				setPenBtnTheme(readerFrag.penBtn, true);
			}
			if(readerFrag.isHighlter){
				if(HTMLPageCreator.isTwoPageView(readerAct)){
					if(readerFrag.contentInfo != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
					if(readerFrag.contentInfo2 != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
				} else {
					readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
				}
				setHighlightBtnTheme(readerFrag.highlighterBtn, true);
			}
		
	}
	
	/**
	 * For displaying erasor Selector.
	 */
	public void showErasorSelector(){
		
			// The erase buttons are looked up again and stored on the fragment before they are
			// skinned.
			LinearLayout erasorLayout = (LinearLayout) readerFrag.view.findViewById(R.id.erasor_selector);
			readerFrag.eraseAll = (ImageButton) readerFrag.view.findViewById(R.id.erase_all);
			readerFrag.eraseDrag = (ImageButton) readerFrag.view.findViewById(R.id.erase_drag);
			erasorLayout.setVisibility(View.VISIBLE);
			setEraserBtnTheme(readerFrag.erasorBtn, true);
			
			// Both erase options start normal each time the palette opens, unlike the first setup,
			// where erase-selected is shown selected.
			setSubMenuEraseAllTheme(readerFrag.eraseAll, false);
			setSubMenuEraseSelectedTheme(readerFrag.eraseDrag, false);
			
			// false means open, so the next tap on the erasor button closes the palette.
			readerFrag.isErasorPalletOpen = false;
		
	}
	
	/**
	 * For Closing Erasor selector.
	 */
	public void closeErasorSelector(){

		// Unlike closeDefaultColorSelector, this runs whether or not the palette is visible.
		// readerFrag.eraseDrag must already be set, which setUpDrawingToolItems and
		// showErasorSelector both do.
		LinearLayout erasorLayout = (LinearLayout) readerFrag.view.findViewById(R.id.erasor_selector);
			erasorLayout.setVisibility(View.GONE);
			setEraserBtnTheme(readerFrag.erasorBtn, false);
			// The background is cleared again after the setter. The erasor ImageButton setter
			// already clears it in the normal state.
			readerFrag.erasorBtn.setBackground(null);
			
			setSubMenuEraseSelectedTheme(readerFrag.eraseDrag, false);
			readerFrag.eraseDrag.setBackground(null);
			
			// true means closed, so the next tap on the erasor button reopens the palette.
			readerFrag.isErasorPalletOpen = true;
	}
	
	/**
	 * For opening the saved drawing tool.
	 */
	public void enableDrawingTool() {
		// Enters edit mode. It shows the toolbar, labels the edit button Save, enables the tools
		// with normal images, prepares a canvas for each shown page, and then sends the active
		// tool's mode script.
		showDrawingTool();
		
			readerFrag.closeToolBtn.setVisibility(View.VISIBLE);
			readerFrag.editTool.setVisibility(View.VISIBLE);
			
			setCloseDrawingToolBarTheme(readerFrag.closeToolBtn, true);
			// Sets the label from the resource id. The edit listener compares the label with the
			// same string resource, so the next tap takes the save branch.
			readerFrag.editTool.setText(R.string.drawing_tool_save);
			// Set before the load scripts below, which pass it in quotes, so they receive 'false'.
			readerFrag.isViewMode = false;
			
			readerFrag.penBtn.setEnabled(true);
			setPenBtnTheme(readerFrag.penBtn, false);
			
			readerFrag.highlighterBtn.setEnabled(true);
			setHighlightBtnTheme(readerFrag.highlighterBtn, false);
			
			readerFrag.erasorBtn.setEnabled(true);
			setEraserBtnTheme(readerFrag.erasorBtn, false);
			
			readerFrag.highlightColorBtn.setEnabled(true);
			if(readerFrag.highlightColorBtn.getTag().equals("1")){
				setRedBtnTheme(readerFrag.highlightColorBtn, false);
			} else if(readerFrag.highlightColorBtn.getTag().equals("3")){
				setBlueBtnTheme(readerFrag.highlightColorBtn, false);
			} else if(readerFrag.highlightColorBtn.getTag().equals("2")){
				setYellowBtnTheme(readerFrag.highlightColorBtn, false);
			} else if(readerFrag.highlightColorBtn.getTag().equals("5")){
				setVioletBtnTheme(readerFrag.highlightColorBtn, false);
			} else {
				setGreenBtnTheme(readerFrag.highlightColorBtn, false);
			}
			
			// A page with a saved drawing object has its canvas removed and the drawing reloaded,
			// while a page without one gets a fresh createCanvas. The object is concatenated
			// without quotes, so its string form is placed into the script as an expression, not
			// as a string argument.
			if(HTMLPageCreator.isTwoPageView(readerAct)){
				if(readerFrag.contentInfo != null){
					if(readerFrag.leftPageDrawObj != null){
						readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
						readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"',"+readerFrag.leftPageDrawObj+",'"+readerFrag.isViewMode+"');");
					} else {
						readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
					}
				}
				if(readerFrag.contentInfo2 != null){
					if(readerFrag.rightPageDrawObj != null){
						readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");
						readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"',"+readerFrag.rightPageDrawObj+",'"+readerFrag.isViewMode+"');");
					} else {
						readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");
					}
				}
				
				// Pen mode is sent unconditionally here. The block below then sends the mode
				// chosen by the flags, so in highlighter mode this pen call is followed by the
				// highlight call.
				if(readerFrag.contentInfo != null){
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
				}
				if(readerFrag.contentInfo2 != null){
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
				}
			} else {
				if(readerFrag.leftPageDrawObj != null){
					readerFrag.readerWebView.loadUrl("javascript:removeCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
					readerFrag.readerWebView.loadUrl("javascript:loadDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"',"+readerFrag.leftPageDrawObj+",'"+readerFrag.isViewMode+"');");
				} else {
					readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
				}
				readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
			}
			
			// Picks the mode from the flags: pen first, then highlighter. When neither flag is set
			// it falls back to pen and sets the flags to match.
			if(readerFrag.isPen){
				setPenBtnTheme(readerFrag.penBtn, true);
				readerFrag.isHighlter = false;
				readerFrag.isPen = true;
				if(HTMLPageCreator.isTwoPageView(readerAct)){
					
					if(readerFrag.contentInfo != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
					if(readerFrag.contentInfo2 != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
				} else {
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
				}
			} else if(readerFrag.isHighlter){
				setHighlightBtnTheme(readerFrag.highlighterBtn, true);
				readerFrag.isHighlter = true;
				readerFrag.isPen = false;
				if(HTMLPageCreator.isTwoPageView(readerAct)){
					
					if(readerFrag.contentInfo != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
					if(readerFrag.contentInfo2 != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
				} else {
					readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
				}
			} else {
				setPenBtnTheme(readerFrag.penBtn, true);
				readerFrag.isHighlter = false;
				readerFrag.isPen = true;
				if(HTMLPageCreator.isTwoPageView(readerAct)){
					
					if(readerFrag.contentInfo != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
					if(readerFrag.contentInfo2 != null){
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
				} else {
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
				}
			}
		
	}
	
	/**
	 * Shows the save-drawing dialog, or a message when there is no drawing.
	 */
	public void showCloseAndSaveDialog(boolean mIsDrawingButtonClicked){
		// Both palettes close first, and closeColorSelector also re-sends the active tool's
		// script.
		closeColorSelector();
		closeErasorSelector();
		// Stored on the fragment because the No handler reads it when the dialog is answered.
		readerFrag.mIsDrawingButtonClicked = mIsDrawingButtonClicked;
		AppLogs.e(readerFrag.isViewMode+" isViewMode");
		// true asks whether to save the drawing. false only shows the no-drawing message.
		if(readerFrag.mIsDrawingButtonClicked){
			// Paging is re-enabled before any answer, so it is on whichever button is chosen.
			readerAct.pager.setPagingEnabled(true);
			UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.save_drawing),(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Yes sends save scripts with page numbers: the left page gets pageIndex and
					// the right page gets pageIndex plus one. For pageIndex 6 the left page saves
					// as '6' and the right as '7', and the quotes make both strings.
					if(HTMLPageCreator.isTwoPageView(readerAct)){
						if(readerFrag.contentInfo != null){
							readerFrag.readerWebView.loadUrl("javascript:saveDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+(readerFrag.pageIndex)+"');");
						}
						if(readerFrag.contentInfo2 != null){
							readerFrag.readerWebView.loadUrl("javascript:saveDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+(readerFrag.pageIndex+1)+"');");
						}
					} else {
						readerFrag.readerWebView.loadUrl("javascript:saveDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.pageIndex+"');");
					}
					// Marks a drawing as present and returns the label to Edit, then clears the
					// fragment flag, dismisses the dialog and shows the saved toast.
					readerFrag.isDrawingPresent = true;
					readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
					readerFrag.mIsDrawingButtonClicked = false;
					UIUtil.dismissDialog();
					UIUtil.showToast(AppUtil.getStringResourceByName(R.string.drawing_saved));
				}
			}), AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No returns the label to Edit. mIsDrawingButtonClicked was true when this
					// dialog was shown and only the Yes handler clears it, so
					// closeExistingDrawingTool removes the canvases and closes the toolbar.
					readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
					closeExistingDrawingTool(readerFrag.mIsDrawingButtonClicked);
					UIUtil.dismissDialog();
				}
			}, AppUtil.getStringResourceByName(R.string.text_no),
			null, null, false);
		} else {
			UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.no_drawing),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK in the no-drawing case only closes the erasor palette and the dialog, and
					// the toolbar stays as it was.
					closeErasorSelector();
					UIUtil.dismissDialog();
				}
			}, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
		}
	}
	
	/**
	 * For removing old drawings from canvas.
	 */
	public void closeExistingDrawingTool(boolean isOpenDrawingTool){
		// The canvases are removed before the toolbar changes mode, so the on-screen drawing is
		// dropped in every branch below.
		if(HTMLPageCreator.isTwoPageView(readerAct)){
			if(readerFrag.contentInfo != null){
				readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
			}
			if(readerFrag.contentInfo2 != null){
				readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");
			}
		} else {
			readerFrag.readerWebView.loadUrl("javascript:removeCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
		}
		// true closes the toolbar. false returns to view-only mode when a saved drawing exists and
		// closes the toolbar otherwise. Exceptions from setDefaultDrawingTool are caught, so this
		// method returns normally.
		if(isOpenDrawingTool){
			closeDrawingTool();
		} else {
			if(readerFrag.isDrawingPresent){
				try {
					setDefaultDrawingTool();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				closeDrawingTool();
			}
		}
	}
	
	/**
	 * For Disabling all the option of drawing tool and showing previous saved drawings in view mode only.
	 */
	public void setDefaultDrawingTool() throws  Exception {
		// Set first, so the load scripts below pass 'true', and the edit listener's save branch
		// will show Edit afterwards.
		readerFrag.isViewMode = true;
		readerFrag.closeToolBtn.setVisibility(View.VISIBLE);
		readerFrag.editTool.setVisibility(View.VISIBLE);
		setCloseDrawingToolBarTheme(readerFrag.closeToolBtn,true);
		
		// Each tool is disabled and given its disabled image. The pen first gets a normal-image
		// request and then the disabled one.
		readerFrag.penBtn.setEnabled(false);
		setPenBtnTheme(readerFrag.penBtn, false);
		setPenBtnDisabledTheme(readerFrag.penBtn);
		
		readerFrag.highlighterBtn.setEnabled(false);
		setHighlightBtnDisabledTheme(readerFrag.highlighterBtn);
		
		readerFrag.erasorBtn.setEnabled(false);
		setErasorBtnDisabledTheme(readerFrag.erasorBtn);
		
		readerFrag.highlightColorBtn.setEnabled(false);
		// The colour button's disabled image follows the same tag chain as elsewhere, with green
		// as the fallback.
		if(readerFrag.highlightColorBtn.getTag().equals("1")){
			setRedBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else if(readerFrag.highlightColorBtn.getTag().equals("3")){
			setBlueBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else if(readerFrag.highlightColorBtn.getTag().equals("2")){
			setYellowBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else if(readerFrag.highlightColorBtn.getTag().equals("5")){
			setVioletBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else {
			setGreenBtnDisabledTheme(readerFrag.highlightColorBtn);
		}
		
		// Closes the colour palette before the toolbar is shown, so view mode opens with the
		// palette hidden.
		closeDefaultColorSelector();
		// showDrawingTool also sets isDrawingToolVisible and moves the drag handler onto the
		// container.
		showDrawingTool();
		
		
		
		// Two-page view with both saved objects uses one loadTwoPageDrawings call. Otherwise each
		// saved side is loaded alone, and a side without an object is skipped. Single-page view
		// always calls loadDrawing, where a null leftPageDrawObj is concatenated as the bare word
		// null.
		if(HTMLPageCreator.isTwoPageView(readerAct)){
			if(readerFrag.leftPageDrawObj != null && readerFrag.rightPageDrawObj != null){
				readerFrag.readerWebView.loadUrl("javascript:loadTwoPageDrawings('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"',"+readerFrag.leftPageDrawObj+",'"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"',"+readerFrag.rightPageDrawObj+",'"+readerFrag.isViewMode+"');");
			} else {
				if(readerFrag.leftPageDrawObj != null){
					readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"',"+readerFrag.leftPageDrawObj+",'"+readerFrag.isViewMode+"');");
				}
				if(readerFrag.rightPageDrawObj != null){
					readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"',"+readerFrag.rightPageDrawObj+",'"+readerFrag.isViewMode+"');");
				}
			}
		} else {
			readerFrag.readerWebView.loadUrl("javascript:loadDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"',"+readerFrag.leftPageDrawObj+",'"+readerFrag.isViewMode+"');");
		}
			
	}
	
	/**
	 * Asks before erasing all drawings on the current page(s).
	 */
	public void showErasedrawingDialog(boolean haveDrawing){
		// haveDrawing chooses between an erase confirmation and the no-drawing message.
		if(haveDrawing){
			UIUtil.showAlertDialog(readerAct, -1, readerAct.getString(R.string.app_name), readerAct.getString(R.string.erase_drawing),
			(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Yes removes each shown page's canvas, recreates it empty, and then sends pen
					// mode with the current colour tag, in that order, each side guarded by its
					// content info in two-page view.
					if(HTMLPageCreator.isTwoPageView(readerAct)){
						
						if(readerFrag.contentInfo != null){
							readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
						}
						if(readerFrag.contentInfo2 != null){
							readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");
						}
						
						if(readerFrag.contentInfo != null){
							readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
						}
						if(readerFrag.contentInfo2 != null){
							readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");
						}
						
						if(readerFrag.contentInfo != null){
							readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
						}
						if(readerFrag.contentInfo2 != null){
							readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+readerFrag.contentInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
						}
					} else {
						
						readerFrag.readerWebView.loadUrl("javascript:removeCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
						readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"');");
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+readerFrag.contentInfo.getContentID()+"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString()+"');");
					}
					// After erasing, the tool always returns to pen: the erasor palette closes,
					// the pen is selected, the highlighter shows normal and the flags are set to
					// pen.
					closeErasorSelector();
					setPenBtnTheme(readerFrag.penBtn, true);
					setHighlightBtnTheme(readerFrag.highlighterBtn, false);
					readerFrag.isHighlter = false;
					readerFrag.isPen = true;
					UIUtil.dismissDialog();
				}
			}), readerAct.getResources().getString(R.string.YES),  
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No closes the erasor palette and restores the active tool's skin. No script
					// is sent, so the canvas keeps its last mode.
					closeErasorSelector();
					if(readerFrag.isPen){
						setPenBtnTheme(readerFrag.penBtn, true);
					} else {
						setHighlightBtnTheme(readerFrag.highlighterBtn, true);
					}
					UIUtil.dismissDialog();
				}
			}, readerAct.getResources().getString(R.string.NO), null, null, true);
		} else {
			// The no-drawing message only needs dismissing, and its OK handler changes no state.
			UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.no_drawing),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.dismissDialog();
				}
			}, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
		}
	}
	//<--------------------------------Set Drawing Tool Disable Buttons------------------------------>//
	void setPenBtnDisabledTheme(ImageButton penBtn){
		// Disabled setters load the entry's disabled image through the four-argument loader, and
		// the pen and erasor versions also clear the background. setDefaultDrawingTool is their
		// only caller here, right after each button's setEnabled(false).
		if (penItem != null) {
			try {
				String path = penItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, penBtn, readerAct.readerThemeParser.imagesPath+path,null);
				penBtn.setBackground(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the highlighter's disabled image. Unlike the pen and erasor versions, it leaves the
	 * background as it is.
	 */
	void setHighlightBtnDisabledTheme(ImageButton highlightBtn){
		if (highlightItem != null) {
			try {
				String path = highlightItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, highlightBtn, readerAct.readerThemeParser.imagesPath+path,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the erasor's disabled image and clears the background, like the pen version.
	 */
	void setErasorBtnDisabledTheme(ImageButton erasorBtn){
		if (erasorItem != null) {
			try {
				String path = erasorItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, erasorBtn, readerAct.readerThemeParser.imagesPath+path,null);
				erasorBtn.setBackground(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The colour disabled setters are chosen by the same tag chain, red for "1", and skin
	 * highlightColorBtn.
	 */
	void setRedBtnDisabledTheme(ImageButton redBtn){
		if (redItem != null) {
			try {
				String path = redItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, redBtn, readerAct.readerThemeParser.imagesPath+path,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the yellow disabled image, chosen for tag "2".
	 */
	void setYellowBtnDisabledTheme(ImageButton yellowBtn){
		if (yellowItem != null) {
			try {
				String path = yellowItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, yellowBtn, readerAct.readerThemeParser.imagesPath+path,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the green disabled image, chosen for tag "4" or any tag not matched earlier.
	 */
	void setGreenBtnDisabledTheme(ImageButton greenBtn){
		if (greenItem != null) {
			try {
				String path = greenItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, greenBtn, readerAct.readerThemeParser.imagesPath+path,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the violet disabled image, chosen for tag "5".
	 */
	void setVioletBtnDisabledTheme(ImageButton violetBtn){
		if (violetItem != null) {
			try {
				String path = violetItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, violetBtn, readerAct.readerThemeParser.imagesPath+path,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the blue disabled image, chosen for tag "3".
	 */
	void setBlueBtnDisabledTheme(ImageButton blueBtn){
		if (blueItem != null) {
			try {
				String path = blueItem.getElementImage().getDisabledImage();
				UIUtil.loadBitmapAsynchronously(null, blueBtn, readerAct.readerThemeParser.imagesPath+path,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//<-----------------------------------Functions Ends------------------------------------------>//
	//----------------------Drawing Tool Button Actions ends----------------------------
}
