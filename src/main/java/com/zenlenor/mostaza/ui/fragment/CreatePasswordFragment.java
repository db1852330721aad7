/*
 * Second registration step: the user types a password twice, and four requirement labels turn
 * green as the first entry meets each rule. The rules are at least 8 characters, both letter
 * cases, a digit, and a character outside letters, digits and space. The next button is enabled
 * only when every rule holds and both entries match. Email and name arrive as arguments from
 * newInstance and are handed, with the chosen password, to CreateAccountLastStepFragment. Eye
 * icons toggle each field between hidden and visible text.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class CreatePasswordFragment extends Fragment {
    private EditText editTextPassword, editTextRepeatPassword;
    private Button nextButton;
    private boolean emptyPassword;
    private TextView errorMessageRepeatPassword, backButtonPassword;
    private TextView passwordDemands1, passwordDemands2, passwordDemands3, passwordDemands4;
    private boolean caseValid, passwordWithNumber, characterNumber, specialCharacterValid = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_password, container, false);
        initView(v, new Bundle());
        return v;


    }

    private void initView(View v, Bundle savedInstanceState) {
        editTextPassword = v.findViewById(R.id.editTextPasswordRegister);
        editTextRepeatPassword = v.findViewById(R.id.editTextRepeatPassword);
        nextButton = v.findViewById(R.id.nextButton);
        // Starts disabled and is enabled only by checkMatchingPasswords once a valid matching pair
        // is typed.
        nextButton.setEnabled(false);
        ImageView eyevisibilityButtonCreatePassword1 = v.findViewById(R.id.eyevisibilityButtonCreatePassword1);
        ImageView eyevisibilityButtonCreatePassword2 = v.findViewById(R.id.eyevisibilityButtonCreatePassword2);
        // Reads the arguments without a null check, so the fragment must be built through
        // newInstance; missing keys give empty strings.
        String email = getArguments().getString("email","");
        String nameUser = getArguments().getString("nameUser", "");
        errorMessageRepeatPassword = v.findViewById(R.id.errorMessageRepeatPassword);
        passwordDemands1 = v.findViewById(R.id.passwordDemands1);
        passwordDemands2 = v.findViewById(R.id.passwordDemands2);
        passwordDemands3 = v.findViewById(R.id.passwordDemands3);
        passwordDemands4 = v.findViewById(R.id.passwordDemands4);
        backButtonPassword = v.findViewById(R.id.backButtonPassword);
        // Both fields run the same check on every edit, so changing the first password also
        // re-evaluates the match with the repeat field.
        editTextPassword.addTextChangedListener(createTextWatcher("Contraseña"));
        editTextRepeatPassword.addTextChangedListener(createTextWatcher("Repetir Contraseña"));
        eyevisibilityButtonCreatePassword1.setOnClickListener(new View.OnClickListener() {
            // Each eye listener keeps its own flag; false means the text is currently hidden, so
            // the first click shows it and sets the open-eye icon.
            boolean changeVisibility = false;
            int actualCursorPosition;
            @Override
            public void onClick(View v) {
                int eyeIcon = changeVisibility ? R.drawable.eye_visibility : R.drawable.eye_visible;
                eyevisibilityButtonCreatePassword1.setImageResource(eyeIcon);
                // The caret is saved before the input type changes and restored afterwards, so it
                // stays where the user left it.
                actualCursorPosition = editTextPassword.getSelectionStart();
                setTextVisibility(changeVisibility, editTextPassword);
                changeVisibility = !changeVisibility;
                editTextPassword.setSelection(actualCursorPosition);
            }
        });
        eyevisibilityButtonCreatePassword2.setOnClickListener(new View.OnClickListener() {
            boolean changeVisibility = false;
            int actualCursorPosition;
            @Override
            public void onClick(View v) {
                int eyeIcon = changeVisibility ? R.drawable.eye_visibility : R.drawable.eye_visible;
                eyevisibilityButtonCreatePassword2.setImageResource(eyeIcon);
                actualCursorPosition = editTextRepeatPassword.getSelectionStart();
                setTextVisibility(changeVisibility, editTextRepeatPassword);
                changeVisibility = !changeVisibility;
                editTextRepeatPassword.setSelection(actualCursorPosition);
            }
        });
        backButtonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation); // Obtener la referencia al BottomNavigationView desde la actividad
                    bottomNavigationView.setVisibility(View.GONE); // Ocultar el BottomNavigationView
                }
            }
        });
        // A second watcher on the repeat field, so checkMatchingPasswords runs twice per edit
        // there; the second run only repeats the same view updates.
        editTextRepeatPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                checkMatchingPasswords();
            }
        });
        // Re-checks that the passwords are equal and non-empty before moving on, passing the
        // password exactly as typed without trimming; otherwise it shows the mismatch message.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwordRegister = editTextPassword.getText().toString();
                String passwordRegisterConfirm = editTextRepeatPassword.getText().toString();
                if (passwordRegister.equals(passwordRegisterConfirm) && !passwordRegister.isEmpty()) {
                    CreateAccountLastStepFragment createAccountLastStepFragment = CreateAccountLastStepFragment.newInstance(email,nameUser,passwordRegister);
                    // Added to the back stack, so back from the last step returns here with the
                    // typed passwords.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, createAccountLastStepFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else {
                    errorMessageRepeatPassword.setVisibility(View.VISIBLE);
                    errorMessageRepeatPassword.setText("Las contraseñas no coinciden");
                }
            }
        });
    }
    // isVisible indica si el texto se muestra actualmente; se alterna al estado opuesto
    private void setTextVisibility(Boolean isVisible, EditText editText) {
        // Both branches keep TYPE_CLASS_TEXT and change only the password variation: true masks
        // the text, false shows it plain.
        if (isVisible) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

    }

    private TextWatcher createTextWatcher(String fieldName) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                checkMatchingPasswords();
            }
        };
    }
    /**
     * Derives every rule from the first field only, colours the four labels, and then sets the
     * button state, the mismatch message and the field borders.
     */
    private void checkMatchingPasswords() {
        String password1 = editTextPassword.getText().toString();
        String password2 = editTextRepeatPassword.getText().toString();
        boolean isNumber = password1.length() >= 8 ? true : false; // Verifica que password1 tenga al menos 8 caracteres
// Verificando si el input incluye mayuscula y  minuscula
        boolean containsUpperCase = !password1.equals(password1.toLowerCase());
        boolean containsLowerCase = !password1.equals(password1.toUpperCase());
        // A text has an uppercase letter when lowercasing changes it, and likewise for lowercase;
        // 'abc1!' fails because lowercasing leaves it unchanged, while 'Abc1!' passes both tests.
        boolean lowerCaseAndUppercase = containsUpperCase && containsLowerCase;
//verificar que el input contenga numeros
        boolean containsNumber = password1.matches(".*\\d.*");
//verificar que el input contenga caracter especial
        boolean containsSpecialCharacter = !password1.matches("[A-Za-z0-9 ]*");
        // containsSpecialCharacter is true for any character outside A-Z, a-z, 0-9 and space, so
        // 'Abcdefg1 ' fails it while 'Abcdefg1!' or a letter such as ñ passes. Labels are
        // recoloured only for a non-empty first field; clearing it leaves them in their last
        // colours.
        if (!password1.isEmpty()) {
            if (lowerCaseAndUppercase) {
                passwordDemands2.setTextColor(getResources().getColor(R.color.colorSuccess));

                caseValid = true;
            } else {
                passwordDemands2.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            if (containsNumber) {
                passwordDemands3.setTextColor(getResources().getColor(R.color.colorSuccess));

                passwordWithNumber = true;
            } else {
                passwordDemands3.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            if (isNumber) {
                passwordDemands1.setTextColor(getResources().getColor(R.color.colorSuccess));

                characterNumber = true;
            } else {
                passwordDemands1.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            if (containsSpecialCharacter) {
                passwordDemands4.setTextColor(getResources().getColor(R.color.colorSuccess));

                specialCharacterValid = true;
            } else {
                passwordDemands4.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
        // Example: 'Abcdefg1!' in both fields meets every rule and enables the button; 'Abcdefg1'
        // in both fails the special-character rule, so the button stays disabled with error
        // borders.
        if (!password1.isEmpty() && password1.equals(password2) && containsSpecialCharacter && lowerCaseAndUppercase
                && isNumber && containsNumber) {
            nextButton.setBackgroundResource(R.drawable.border_confirm_location);
            nextButton.setEnabled(true);
            errorMessageRepeatPassword.setVisibility(View.GONE);
            editTextPassword.setBackgroundResource(R.drawable.edit_text_delivery);
            editTextRepeatPassword.setBackgroundResource(R.drawable.edit_text_delivery);
            emptyPassword = true;
        } else {
            nextButton.setBackgroundResource(R.drawable.border_continue_gray);
            nextButton.setEnabled(false);
            // The mismatch text appears only when the two entries differ; a rule failure with
            // matching entries shows just the red borders.
            if (!password1.equals(password2)){
                errorMessageRepeatPassword.setVisibility(View.VISIBLE);
                errorMessageRepeatPassword.setText("Las contraseñas no coinciden");
            } else {
                errorMessageRepeatPassword.setVisibility(View.GONE);
            }
            editTextPassword.setBackgroundResource(R.drawable.border_error_edit_text);
            editTextRepeatPassword.setBackgroundResource(R.drawable.border_error_edit_text);
        }
    }

    /**
     * Stores email and nameUser under the keys initView reads back.
     */
    public static CreatePasswordFragment newInstance(String email, String nameUser) {
        CreatePasswordFragment fragment = new CreatePasswordFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("nameUser", nameUser);
        fragment.setArguments(args);
        return fragment;
    }
}
