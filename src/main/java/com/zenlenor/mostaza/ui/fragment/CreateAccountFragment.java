/*
 * First registration step: collects an email and a full name, checks both on every keystroke, and
 * passes them to CreatePasswordFragment once both are valid and the terms box is ticked. The terms
 * sentence carries two clickable, underlined phrases that open LegalActivity on bundled HTML
 * pages. Validation state is not stored. updateNextButtonColor recomputes it from the current
 * field texts and the checkbox whenever either changes, and it is the only place that enables the
 * next button.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.ui.activity.LegalActivity;

public class CreateAccountFragment extends Fragment {
    private TextView back_button_startSessionButton, termsAndConditions;
    private EditText editTextEmailRegister, editTextNameRegister;
    private Button nextButtonDataRegister;
    private CheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        editTextEmailRegister = view.findViewById(R.id.editTextEmailRegister);
        editTextNameRegister = view.findViewById(R.id.editTextNameResgister);
        back_button_startSessionButton = view.findViewById(R.id.back_button_startSessionButton);
        checkBox = view.findViewById(R.id.checkBoxAcceptTerms);
        termsAndConditions = view.findViewById(R.id.termsAndConditions);

        // Adjuntar TextWatcher a los EditText
        editTextEmailRegister.addTextChangedListener(createTextWatcher(editTextEmailRegister, "Email"));
        editTextNameRegister.addTextChangedListener(createTextWatcher(editTextNameRegister, "Nombre"));

        termsAndConditions = view.findViewById(R.id.termsAndConditions);
        // LinkMovementMethod makes the TextView pass taps to the ClickableSpans; without it the
        // phrases would be underlined but would not react.
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());

        String text = getString(R.string.register_login_terms);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Navigate to the terms and conditions page
                Intent intent = new Intent(requireContext(), LegalActivity.class);
                // The page is picked by the asset URL passed as an extra, and the title comes from
                // resources; the privacy span below does the same with the other page.
                intent.putExtra("extra_html_file", "file:///android_asset/terminos-y-condiciones.html");
                intent.putExtra("extra_title", getString(R.string.terms_and_conditions));
                startActivity(intent);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Navigate to the privacy policies page
                Intent intent = new Intent(requireContext(), LegalActivity.class);
                intent.putExtra("extra_html_file", "file:///android_asset/politicas-privacidad.html");
                intent.putExtra("extra_title", getString(R.string.privacy_policies));
                startActivity(intent);
            }
        };

        // Spans are placed by searching the string resource for the exact phrases. For example, a
        // phrase found at index 20 spans 20 to 42, its 22 characters. If the text lacks a phrase,
        // indexOf gives -1 and setSpan throws, so both phrases must appear verbatim in
        // register_login_terms.
        int termsStart = text.indexOf("Términos y Condiciones");
        int termsEnd = termsStart + "Términos y Condiciones".length();
        int privacyStart = text.indexOf("Políticas de Privacidad");
        int privacyEnd = privacyStart + "Políticas de Privacidad".length();
        spannableString.setSpan(termsClickableSpan, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClickableSpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each phrase gets its own UnderlineSpan instance, because one span object placed twice in
        // a Spannable only keeps its last range.
        spannableString.setSpan(new UnderlineSpan(), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndConditions.setText(spannableString);

        // Ticking or unticking the box re-evaluates the button without touching the field errors.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Actualizar color del botón cuando cambia el estado del checkbox
                updateNextButtonColor();
            }
        });

        back_button_startSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the screen below on the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });



        // Obtener el botón y establecer su estado inicial
        nextButtonDataRegister = view.findViewById(R.id.nextButtonDataRegister);
        // Starts disabled. The background stays as set in the layout until the first text change
        // or checkbox toggle runs updateNextButtonColor.
        nextButtonDataRegister.setEnabled(false);

        nextButtonDataRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads both fields at click time and passes them as typed, untrimmed; the button
                // can only be clicked while they pass validation.
                CreatePasswordFragment createPasswordFragment = CreatePasswordFragment.newInstance(editTextEmailRegister.getText().toString(), editTextNameRegister.getText().toString());
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, createPasswordFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

    }

    /**
     * Builds one watcher per field. afterTextChanged picks the validator by comparing the EditText
     * reference with the two fields, then refreshes the button.
     */
    private TextWatcher createTextWatcher(final EditText editText, final String fieldName) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No implementation needed
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No implementation needed
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editText == editTextEmailRegister) {
                    validateEmail();
                } else if (editText == editTextNameRegister) {
                    validateName();
                }
                // Verificar si todos los campos son válidos y el checkbox está marcado
                updateNextButtonColor();
            }
        };
    }

    /**
     * Shows the error from the first character until the text matches Android's EMAIL_ADDRESS
     * pattern; a field emptied after typing also gets the error.
     */
    private void validateEmail() {
        String email = editTextEmailRegister.getText().toString();
        if (!isValidEmail(email)) {
            // Mostrar mensaje de error si el correo electrónico no es válido
            editTextEmailRegister.setError("El correo electrónico no es válido.");
        } else {
            // Eliminar mensaje de error si el correo electrónico es válido
            editTextEmailRegister.setError(null);
        }
    }

    /**
     * Same pattern as the email check, using isNameValid.
     */
    private void validateName() {
        String name = editTextNameRegister.getText().toString();
        if (!isNameValid(name)) {
            // Mostrar mensaje de error si el nombre y apellido no son válidos
            editTextNameRegister.setError("Ingrese su nombre y apellido.");
        } else {
            // Eliminar mensaje de error si el nombre y apellido son válidos
            editTextNameRegister.setError(null);
        }
    }

    /**
     * Sets both the enabled state and the background. The button is enabled with the confirm
     * background only when email and name pass and the box is checked; otherwise it is disabled
     * and gray.
     */
    private void updateNextButtonColor() {
        String email = editTextEmailRegister.getText().toString();
        String name = editTextNameRegister.getText().toString();
        boolean isEmailValid = isValidEmail(email);
        boolean isNameValid = isNameValid(name);

        if(isEmailValid && isNameValid && checkBox.isChecked()) {
            nextButtonDataRegister.setEnabled(true);
            nextButtonDataRegister.setBackgroundResource(R.drawable.border_confirm_location);
        } else {
            nextButtonDataRegister.setEnabled(false);
            nextButtonDataRegister.setBackgroundResource(R.drawable.border_continue_gray);
        }
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    /**
     * Needs at least two whitespace-separated words, and checks only the first two for at least
     * two characters each. "  Ana Li " trims to ["Ana","Li"] and passes, "Ana L" and a lone "Ana"
     * fail, and "Ana Li Paz" passes. Whitespace-only text is not empty, but it trims to "" and
     * splits into one part, so it fails.
     */
    private boolean isNameValid(String name) {
        if (name.isEmpty()) {
            return false;
        }
        String[] parts = name.trim().split("\\s+");
        if (parts.length < 2) {
            return false;
        }
        String nombre = parts[0];
        String apellido = parts[1];
        return nombre.length() >= 2 && apellido.length() >= 2;
    }
}
