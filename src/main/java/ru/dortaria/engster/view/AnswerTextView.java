package ru.dortaria.engster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Shows a word being typed letter by letter. For words longer than 3 characters, the first and
 * last letters are shown as given and only the middle is typed.
 */
public class AnswerTextView extends TextView {
	
	/**
	 * делегат
	 *
	 */
	public interface AnswerTextViewDelegate {
	}
	
	public AnswerTextViewDelegate delegate = null;

	/**
	 * в теории, исходное слово
	 */
	String source = null;
	
	/**
	 * принятое от пользователя
	 */
	String input = null;
	/**
	 * заполнитель непринятых букв. Не менять, используется в логике
	 */
	String nullChar = "*";
	
	public AnswerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * внешняя установка текста игнорируется, текст задаётся через superSetText
	 */
	@Override
	public void setText(CharSequence text,
			android.widget.TextView.BufferType type) {
	}
	
	/**
	 * The only way to change the shown text, since setText ignores all calls.
	 */
	public void superSetText(CharSequence text,
			android.widget.TextView.BufferType type) {
		super.setText(text, type);
	}

	/**
	 * выдаёт строку в текущем состоянии
	 */
	public String generateString() {
		if (source == null || source.length() == 0) return null;
		//выполняем манипуляции с началом и концом слова
		boolean changeStartEnd = source.length() > 3; 
		// Words of 3 characters or fewer are typed in full, with no letters given.
		int edgeLetters = changeStartEnd ? 1 : 0;
		int wordStartingIndex = changeStartEnd ? 1 : 0; 
		int wordEndIndex = changeStartEnd ? source.length()-1 : source.length();
		
		StringBuilder format = new StringBuilder(source.length()+1);
		//---сгенерировать строку с заполнителями
		//-- добавим принятый результат
		format.append(input);
		// For "apple" the typed range is 1 to 4. With input "pp", one "*" is added, giving "pp*",
		// which is then wrapped to "app*e".
		for (int i = wordStartingIndex + input.length(); i < wordEndIndex; i++) {
			format.append(nullChar);
		}
		
		if (edgeLetters != 0) {
			format.append(source.charAt(source.length()-1));
			format.insert(0, source.charAt(0));
		}
		return format.toString();
	}
	
	/*
	 * непосредственно приём
	 */
	
	/**
	 * прицепить значение
	 * @param character - символ, которую можно приписать
	 */
	public void appendString(String character) {
		if (character == null || character.length() == 0) return;
		assert (character.length() == 1):"прицеплять можно только по 1 символу";
		//также проверка на возможность принятия
		if (character.length() == 1) {
			// Limit on typed letters: "apple" allows 3 and "cat" allows 3. Characters beyond the
			// limit are ignored.
			int maxLenght = source.length() > 3 ? source.length()-2 : source.length();
			//проверяем лимиты ввода
			if (input == null || input.length() != maxLenght) {
				if (input == null || input.length() == 0) {
					input = character;
				} else {
					input += character;
				}
				refreshTextView();
			}
		}
	}
	
	/**
	 * обновляет контент вьюхи
	 */
	public void refreshTextView() {
		superSetText(generateString(), BufferType.NORMAL);
	}
	
	/**
	 * все ли буквы введены
	 */
	public boolean isCompleted() {
		assert (source != null && source.length() != 0):"не вовремя";
		// With no source, the word reports as complete.
		if (source == null || source.length() == 0) return true;
		if (input == null || input.length() == 0) return false;
		boolean completed  = true;
		if (source.length() > 3) {
			// For "apple", complete means 3 typed letters.
			completed = (input.length() + 2 == source.length());
		} else {
			completed = (source.length() == input.length());
		}
		return completed;
	}
	
	/**
	 * верное ли слово введено
	 */
	public boolean isTextValid() {
		assert (source != null && source.length() != 0):"рано";
		if (source == null || source.length() == 0) return false;
		if (input == null || input.length() == 0) return false;
		String checkSource;
		//проверяем нет ли лишних букв при длине больше 3х
		if (source.length() > 3) {
			// Only the middle letters are compared, ignoring case. "apple" expects "ppl".
			checkSource = source.substring(1, source.length() - 1);
		} else {
			checkSource = source;
		}
		return checkSource.equalsIgnoreCase(input);
	}
	
	 /**
	  * Removes the last typed letter. Does nothing when the input is empty.
	  */
	 public void backspacePressed()
	    {
	        if(input != null && input.length() != 0)
	        {
	            input = input.substring(0, input.length() - 1);
	            refreshTextView();
	        }
	    }
	
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
		return super.onKeyUp(keyCode, event);
    }
}
