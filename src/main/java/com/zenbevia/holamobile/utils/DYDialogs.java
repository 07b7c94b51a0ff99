package com.zenbevia.holamobile.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.adapter.DYListableAdapter;
import com.zenbevia.holamobile.model.DYListable;
import com.zenbevia.holamobile.model.DYSimpleListable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A utility class for creating simply pre-made dialogs.
 * 
 */
public class DYDialogs {

	/**
	 * The delegate interface for an input dialog. {@code onInput(Editable)} is
	 * called when the dialog is finished and the {@code Editable} contains what
	 * user inputted.
	 */
	public interface OnInputListener {
		/**
		 * The Editable is the text field's own content.
		 */
		public void onInput(Editable input);
	}

	/**
	 * Constructs a pre-built input dialog where an {@code EditText} takes
	 * center stage.
	 * 
	 * @param context
	 *            the dialog's context; must not be null
	 * @param title
	 *            the dialog's title text
	 * @param prompt
	 *            the hint shown in the text field, or 0 for none
	 * @param singleLine
	 *            whether the text field is single-line
	 * @param initialValueOrNull
	 *            the initial text, if any
	 * @param onInput
	 *            the delegate for handling a provided {@code Editable}
	 * @return the built dialog
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog input(final Context context, int title,
			int prompt, boolean singleLine,
			CharSequence initialValueOrNull,
			final OnInputListener onInput) {
		// A prompt of 0 means no hint; the title resource must exist.
		return input(context, context.getText(title),
				prompt == 0 ? null : context.getText(prompt), singleLine,
				initialValueOrNull, onInput);
	}

	public static AlertDialog input(final Context context,
			CharSequence title,
			CharSequence prompt, boolean singleLine, CharSequence initialValueOrNull,
			final OnInputListener onInput) {
		final EditText input = new EditText(context);

		input.setSingleLine(singleLine);

		// Hint and initial value
		if (prompt != null) {
			input.setHint(prompt);
		}
		if (initialValueOrNull != null) {
			input.setText(initialValueOrNull);
		}

		// onInput must not be null; only the positive button calls it, and both buttons hide the
		// keyboard first-hand from the field's window.
		final AlertDialog result = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(input)
				.setPositiveButton(context.getString(R.string.done),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								onInput.onInput(input.getText());

								// Hide soft keyboard
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										input.getWindowToken(), 0);
							}
						}).setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Hide soft keyboard
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										input.getWindowToken(), 0);
							}
						}).create();
		// Forces the soft keyboard up whenever the field gains focus, so the user can type at
		// once.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					result.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		return result;
	}

	/**
	 * The coded delegate interface for {@code choices}.
	 * 
	 * @see DYDialogs#choices(Context, int, int, List,
	 *      OnDismissWithChoiceListener)
	 * @see DYDialogs#choices(Context, String, String, List,
	 *      OnDismissWithChoiceListener)
	 */
	public interface OnDismissWithChoiceListener {
		public void onDismissWithChoice(int choice);
	}

	/**
	 * Constructs an array dialog with a choice of items to show.
	 * 
	 * @param context
	 *            the dialog's context
	 * @param title
	 *            the dialog's title
	 * @param message
	 *            the dialog's message (body), or 0 for none
	 * @param choices
	 *            the choices of items to show
	 * @param choice
	 *            the delegate for handling which of the items was chosen
	 * @return the built dialog
	 */
	public static AlertDialog choices(Context context, int title, int message,
			List<String> choices, OnDismissWithChoiceListener choice) {
		// A message of 0 means no message line above the choices.
		return choices(context, context.getString(title),
				message == 0 ? null : context.getString(message), choices,
				choice);
	}

	/**
	 * Each int is a string resource id; the resulting order, and so the index passed back, matches
	 * the array.
	 */
	public static AlertDialog choices(Context context, int title, int message,
			int[] choices, OnDismissWithChoiceListener choice) {
		String[] choiceStrings = new String[choices.length];
		for (int i = 0; i < choices.length; ++i) {
			choiceStrings[i] = context.getString(choices[i]);
		}
		List<String> strings = Arrays.asList(choiceStrings);

		return choices(context, context.getString(title),
				message == 0 ? null : context.getString(message), strings,
				choice);
	}

	public static AlertDialog choices(final Context context, String title,
			final String message, List<String> choices,
			final OnDismissWithChoiceListener listener) {
		// The index given to the listener is the position in this list.
		List<DYListable> listables = new ArrayList<DYListable>();
		for (String string : choices) {
			listables.add(new DYSimpleListable(string));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setAdapter(new DYListableAdapter(context, listables),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null listener is allowed; the tap still closes the dialog.
						if (listener != null) {
							listener.onDismissWithChoice(which);
						}
					}
				});
		final AlertDialog dialog = builder.create();
		if (message != null) {
			// The list view exists only once the dialog is shown, so the message is added here
			// rather than with setMessage.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					ListView listView = dialog.getListView();
					ViewParent listParent = listView.getParent();
					listParent = (listParent instanceof ViewGroup) ? (ViewGroup) listParent
							: null;
					if (listParent != null) {
						// Add a title at the very top
						TextView messageText = new TextView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						messageText.setLayoutParams(params);
						messageText.setPadding(3, 3, 3, 3);
						messageText.setText(message);
						((ViewGroup) listParent).addView(messageText, 0);
					}
				}
			});
		}
		return dialog;
	}

	/*
	 * Alerts
	 */
	/*
	 * These are just a convenience for building pre-set alert dialogs.
	 */

	public static AlertDialog error(Context context, int error) {
		// Unlisted codes get the unknown-error text.
		return alert(context, R.string.error,
				DYL10N.errorResource(error));
	}

	public static AlertDialog error(Context context, int error, 
			OnDismissListener onDismiss) {
		return alert(context, R.string.error,
				DYL10N.errorResource(error), onDismiss);
	}
	
	public static AlertDialog alert(final Context context, int title, int message) {
		return alert(context, context.getText(title), context.getString(message), null);
	}
	
	public static AlertDialog alert(final Context context, CharSequence title, CharSequence message) {
		return alert(context, title, message, null);
	}
	
	public static AlertDialog alert(final Context context, int title, int message, 
			OnDismissListener onDismiss) {
		return alert(context, context.getText(title), context.getString(message), onDismiss);
	}
	
	public static AlertDialog alert(final Context context, CharSequence title, CharSequence message, 
			OnDismissListener onDismiss) {
		// Not cancelable, so only the close button ends it and onDismiss, if given, always runs
		// through that.
		AlertDialog result = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setNeutralButton(context.getString(R.string.close), null).create();
		if (onDismiss != null) {
			result.setOnDismissListener(onDismiss);
		}
		return result;
	}

	public interface OnDismissWithConfirmationListener {

		public void onDismissWithConfirmation(boolean confirmed);
	}

	public static AlertDialog confirm(final Context context, int title, int message,
			final OnDismissWithConfirmationListener onDismiss) {
		return confirm(context, context.getText(title), context.getString(message), onDismiss);
	}

	public static AlertDialog confirm(final Context context, CharSequence title, CharSequence message,
			final OnDismissWithConfirmationListener onDismiss) {
		// onDismiss must not be null. Back and outside taps do nothing, so the answer is always
		// true or false from a button.
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onDismiss.onDismissWithConfirmation(true);
							}
						})
				.setNegativeButton(context.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onDismiss.onDismissWithConfirmation(false);
							}
						}).create();
	}

	/**
	 * Values passed to OnDismissWithTripleChoiceListener for each button.
	 */
	public static final int CHOICE_POSITIVE = 0;
	public static final int CHOICE_NEGATIVE = 1;
	public static final int CHOICE_NEUTRAL = 2;

	public interface OnDismissWithTripleChoiceListener {

		public void onDismissWithTripleChoice(int choice);
	}

	public static AlertDialog triple(final Context context, int title, int message,
			int positiveChoice, int negativeChoice, int neutralChoice,
			final OnDismissWithTripleChoiceListener onDismiss) {
		return triple(context, context.getText(title), context.getString(message), 
				context.getText(positiveChoice), context.getText(negativeChoice), context.getText(neutralChoice), onDismiss);
	}

	public static AlertDialog triple(final Context context, CharSequence title, CharSequence message,
			CharSequence positiveChoice, CharSequence negativeChoice, CharSequence neutralChoice,
			final OnDismissWithTripleChoiceListener onDismiss) {
		// onDismiss must not be null; not cancelable, so exactly one of the three buttons reports
		// the choice.
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveChoice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onDismiss.onDismissWithTripleChoice(CHOICE_POSITIVE);
							}
						})
				.setNegativeButton(negativeChoice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onDismiss.onDismissWithTripleChoice(CHOICE_NEGATIVE);
							}
						})
				.setNeutralButton(neutralChoice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onDismiss.onDismissWithTripleChoice(CHOICE_NEUTRAL);
							}
						}).create();
	}
	
	/**
	 * Constructs a progress dialog.
	 * 
	 * @param context
	 *            the dialog's context
	 * @param message
	 *            the dialog's message
	 * @param indeterminate
	 *            {@code true}, if the progress is indeterminate
	 * @return the built dialog
	 */
	public static ProgressDialog progress(Context context, int message,
			boolean indeterminate) {
		return progress(context, message, indeterminate, null);
	}

	/**
	 * Constructs a cancellable progress dialog.
	 * 
	 * @param context
	 *            the dialog's context
	 * @param message
	 *            the dialog's message
	 * @param indeterminate
	 *            {@code true}, if the progress is indeterminate
	 * @param cancelListener
	 *            optional listener; if provided, the dialog will be cancellable
	 * @return the built dialog
	 */
	public static ProgressDialog progress(Context context, int message,
			boolean indeterminate,
			DialogInterface.OnCancelListener cancelListener) {
		// Touching outside never cancels; the back key cancels only when a listener is given.
		ProgressDialog d = new ProgressDialog(context);
		d.setMessage(context.getText(message));
		d.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			d.setCancelable(true);
			d.setOnCancelListener(cancelListener);
		} else {
			d.setCancelable(false);
		}
		d.setIndeterminate(indeterminate);
		return d;
	}

	/**
	 * Constructs a colour dialog without a thickness slider.
	 * 
	 * @see DYDialogs#colourAndThickness(Context, CharSequence, CharSequence, int, float,
	 *      OnDismissWithColorAndThicknessListener)
	 */
	public static AlertDialog colour(final Context context, CharSequence title,
			CharSequence message, int initialColor,
			final OnDismissWithColorAndThicknessListener onDismiss) {
		// A negative thickness means no slider; the listener then receives the default thickness
		// of 100.
		return colourAndThickness(context, title, message, initialColor, -1.0f,
				onDismiss);
	}

	/**
	 * The colour and thickness dialog's delegate.
	 * 
	 * @see DYDialogs#colourAndThickness(Context, CharSequence, CharSequence, int, float,
	 *      OnDismissWithColorAndThicknessListener)
	 */
	public interface OnDismissWithColorAndThicknessListener {

		/**
		 * Note that a thickness of 100 is sent back if thickness was not
		 * asked for.
		 * 
		 * @param color
		 *            the colour which was chosen
		 * @param thickness
		 *            the thickness which was chosen
		 */
		public void onDismissWithColorAndThickness(int color, float thickness);
	}

	/**
	 * Mutable state shared by the grid, slider and dismiss callbacks.
	 */
	private static class ColorAndThicknessHolder {

		int color;
		float thickness;

		ColorAndThicknessHolder(int color, float thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	/**
	 * Draws a filled circle whose radius is the thickness, centred in a size by size bitmap; a
	 * radius over size/2 is clipped at the edges.
	 */
	private static Bitmap bitmapWithColourAndThicknessPreview(int size,
			int color, float thickness) {
		Bitmap bitmap = Bitmap
				.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(size / 2f, size / 2f, thickness, paint);
		return bitmap;
	}

	/**
	 * A dialog for choosing a colour -- and a thickness if {@code initialThickness} is 
	 * not negative.
	 * 
	 * @param context
	 *            the dialog's context
	 * @param title
	 *            the dialog's title
	 * @param message
	 *            the dialog's message
	 * @param initialColor
	 *            the default colour
	 * @param initialThickness
	 *            the default thickness; if not negative, a slider will be available
	 *            so that the user can choose a value
	 * @param onDismiss
	 *            the callback that gets called when the dialog is dismissed, 
	 *            or really, when a choice is made by the provided widgets;
	 *            on cancel it gets a colour of 0 and a thickness of 0
	 * @return the built dialog
	 */
	public static AlertDialog colourAndThickness(Context context,
			CharSequence title, CharSequence message, final int initialColor,
			float initialThickness,
			final OnDismissWithColorAndThicknessListener onDismiss) {
		// Without a slider the reported thickness is 100.
		final ColorAndThicknessHolder holder = new ColorAndThicknessHolder(
				initialColor, initialThickness < 0.0f ? 100.0f : initialThickness);
		final ColorPickerAdapter colorAdapter = new ColorPickerAdapter(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		GridView grid = new GridView(context);
		grid.setAdapter(colorAdapter);
		grid.setNumColumns(ColorPickerAdapter.NUMBER_OF_COLUMNS);
		grid.setHorizontalSpacing(1);
		grid.setVerticalSpacing(1);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

		// 40 dp in pixels; at a density of 1.5 this is 60.
		final int previewSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40.0f, metrics);
		final ImageView preview = new ImageView(context);
		preview.setLayoutParams(new ViewGroup.LayoutParams(previewSize,
				ViewGroup.LayoutParams.MATCH_PARENT));
		preview.setImageBitmap(bitmapWithColourAndThicknessPreview(
				previewSize, initialColor, holder.thickness));

		SeekBar slider = null;
		if (initialThickness >= 0.0f) {
			slider = new SeekBar(context);
			slider.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			// Progress 0..19 maps to thickness 1..20. For example an initial thickness of 5 sets
			// progress 4.
			slider.setMax(19);
			// The listener is set after this, so holder keeps the exact initial thickness (even a
			// fractional one) until the user moves the slider.
			slider.setProgress((int) initialThickness - 1);
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Up progress by 1
					holder.thickness = 1.0f + progress;
					// Programmatic changes update the value but not the preview.
					if (fromUser) {
						preview.setImageBitmap(bitmapWithColourAndThicknessPreview(
								previewSize, holder.color, holder.thickness));
					}
				}
			});
		}
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView always returns an ImageView, so every tap updates the colour.
				if (view instanceof ImageView) {
					holder.color = colorAdapter.getColor(position);
					preview.setImageBitmap(bitmapWithColourAndThicknessPreview(
							previewSize, holder.color, holder.thickness));
				}
			}
		});
		LinearLayout sliderLayout = new LinearLayout(context);
		sliderLayout.setOrientation(LinearLayout.HORIZONTAL);
		sliderLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		sliderLayout.addView(preview);
		if (slider != null) {
			sliderLayout.addView(slider);
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(grid);
		layout.addView(sliderLayout);
		AlertDialog result = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					// Cancelling also dismisses the dialog, so the dismiss listener runs right
					// after this, once, with a colour of 0 and a thickness of 0.
					public void onCancel(DialogInterface dialog) {
						holder.color = 0;
						holder.thickness = 0.0f;
					}
				})
				.setNeutralButton(context.getString(R.string.done), null)
				.setView(layout).create();
		if (onDismiss != null) {
			result.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					onDismiss.onDismissWithColorAndThickness(
							holder.color, holder.thickness);
				}
			});
		}
		return result;
	}

	/**
	 * The grid adapter for {@code colourAndThickness}. Basically, it's a grid
	 * image.
	 */
	public static class ColorPickerAdapter extends BaseAdapter {

		/**
		 * Each row of the colour table has this many entries, so one table row fills one grid row.
		 */
		public static final int NUMBER_OF_COLUMNS = 6;

		private Context context;

		private List<Integer> colorList = new ArrayList<Integer>();

		/**
		 * Constructor for a colour picker adapter.
		 * 
		 * @param context
		 *            the adapter's context; must not be null
		 */
		public ColorPickerAdapter(Context context) {
			this.context = context;
			// Used as each cell's height; the width comes from the grid's stretched columns.
			this.colorGridColumnWidth = context.getResources().getInteger(
					R.integer.colorGridColumnWidth);
			// Hex strings without the leading '#'. The last entry has eight digits with a zero
			// alpha byte, giving a transparent choice.
			String[][] colors = new String[][] {
					{ "822111", "AC2B16", "CC3A21", "E66550", "EFA093",
							"F6C5BE" },
					{ "A46A21", "CF8933", "EAA041", "FFBC6B", "FFD6A2",
							"FFE6C7" },
					{ "076239", "0B804B", "149E60", "44B984", "89D3B2",
							"B9E4D0" },
					{ "1C4587", "285BAC", "3C78D8", "6D9EEB", "A4C2F4",
							"C9DAF8" },
					{ "41236D", "653E9B", "8E63CE", "B694E8", "D0BCF1",
							"E4D7F5" },
					{ "83334C", "B65775", "E07798", "F7A7C0", "FBC8D9",
							"FCDEE8" },
					{ "000000", "434343", "666666", "999999", "CCCCCC", "00FFFFFF" } };
			colorList = new ArrayList<Integer>();
			// Row-major order, so position = row * 6 + column; 7 rows give 42 colours.
			for (int i = 0; i < colors.length; ++i) {
				for (int j = 0; j < colors[i].length; ++j) {
					colorList.add(Color.parseColor("#" + colors[i][j]));
				}
			}
		}

		int colorGridColumnWidth;

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled views are reused and only their colour is reset.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT, colorGridColumnWidth));
			} else {
				imageView = (ImageView) convertView;
			}
			int color = getColor(position);
			imageView.setBackgroundColor(color);
			imageView.setImageResource(
					Color.alpha(color) == 0 ? R.drawable.transparent : 0);
			imageView.setId(position);
			return imageView;
		}

		// Accessors

		public int getColor(int position) {
			// Throws for a position outside 0..getCount()-1.
			return colorList.get(position);
		}

		@Override
		public int getCount() {
			return colorList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
