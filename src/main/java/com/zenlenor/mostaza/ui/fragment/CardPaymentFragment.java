package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.LocalPaymentMethodDTO;
import com.zenlenor.mostaza.dto.PaymentMethodItem;
import com.zenlenor.mostaza.dto.TotemPaymentTypeDTO;
import com.zenlenor.mostaza.ui.adapter.CustomSpinnerAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Card entry screen. The apply button is enabled only when every field passes its check and a real
 * payment method is chosen. Applying opens ResumeFragment with the card data and the order data
 * received in the arguments.
 */
public class CardPaymentFragment extends Fragment {
    private EditText etCardNumber;
    private EditText etCardName;
    private EditText etExpireDate;
    private EditText etSafetyCode;
    private EditText etDni;
    private Button btnApplyCard;
    private static final String SEPARATOR = " / ";
    private String  tarjertaUltimos4,cardHolderName;
    String selectedName,selectedNameValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_payment, container, false);

        initViews(view);

        return view;
    }

    /**
     * checkAndShowInfo reads these keys back. It uses 0.0 or "" when a key is absent.
     */
    public static CardPaymentFragment newInstance(double totalOrderPrice, String name, String phone, String description) {
        CardPaymentFragment fragment = new CardPaymentFragment();
        Bundle args = new Bundle();
        args.putDouble("totalOrderPrice", totalOrderPrice);
        args.putString("name", name);
        args.putString("phone", phone);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbarPersonalOrder);
        ImageView backButton = view.findViewById(R.id.back_buttonCardPayment);
        btnApplyCard= view.findViewById(R.id.btnAplyCardPayment);
        Spinner spinnerOptions = view.findViewById(R.id.spinnerOptions);

        // Leer métodos de pago desde SharedPreferences
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("local_payment_methodsLocal", Context.MODE_PRIVATE);
        // Returns null when nothing was stored. Gson then yields null for the list, and the
        // spinner holds only the placeholder.
        String paymentMethodsJson = sharedPreferences.getString("local_payment_methods", null);
        Type listType = new TypeToken<List<LocalPaymentMethodDTO>>() {}.getType();
        Gson gson = new Gson();
        List<PaymentMethodItem> paymentMethodsList = new ArrayList<>();
        // The placeholder at position 0 has id -1 and an empty image. The spinner selects it
        // first, so the button starts disabled. isItemSelected matches this exact label.
        paymentMethodsList.add(new PaymentMethodItem("Seleccionar", -1,""));

        // Deserializar JSON a lista de LocalPaymentMethodDTO
        List<LocalPaymentMethodDTO> paymentMethods = gson.fromJson(paymentMethodsJson, listType);


        // Extraer y sumar al ArrayList los name_es y subname_es de totemPaymentTypes
        if (paymentMethods != null) {
            for (LocalPaymentMethodDTO method : paymentMethods) {
                List<TotemPaymentTypeDTO> totemPaymentTypes = method.getTotemPaymentTypes();
                if (totemPaymentTypes != null) {
                    for (TotemPaymentTypeDTO totemPaymentType : totemPaymentTypes) {

                            // The label joins the two names with one space. A null subname is
                            // left out of the label.
                            String name = totemPaymentType.getNameEs() + (totemPaymentType.getSubnameEs() != null ? " " + totemPaymentType.getSubnameEs() : "");

                            // The id comes from the parent method, not the totem type. All types
                            // under one method share the same item id.
                            int id = method.getId();

                            paymentMethodsList.add(new PaymentMethodItem(name,id,totemPaymentType.getImageUrl()));

                    }
                }
            }
        }

        // Configurar el Spinner con los nombres y el tipo de pago correspondiente
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
                requireContext(),
                R.layout.item_payment_method_cards,
                paymentMethodsList
        );
        spinnerOptions.setAdapter(adapter);
        // The text watchers only fire on text edits. This listener re-evaluates the button when
        // the selection alone changes.
        spinnerOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedName = adapterView.getItemAtPosition(position).toString();
                selectedNameValue = ((PaymentMethodItem) adapterView.getItemAtPosition(position)).getName();
                getPaymentTypeIdFromName(selectedName, paymentMethods);

                PaymentMethodItem selectedItem = (PaymentMethodItem) adapterView.getItemAtPosition(position);

                // Obtener el ID
                int selectedItemId = selectedItem.getId();
                // Stored on every selection, including the placeholder, which writes "-1" and an
                // empty image.
                SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("idCard", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences2.edit();

                // Guardar el ID en SharedPreferences
                editor.putString("idCard", String.valueOf(selectedItemId));
                editor.putString("imgCard",selectedItem.getImage());
                editor.apply();

                // Verificar si el nombre seleccionado es "Seleccionar" o si no todos los campos tienen contenido
                if (selectedNameValue.equals("Seleccionar") || !allFieldsHaveContent()) {
                    // Si el valor seleccionado es "Seleccionar", desactivar el botón
                    btnApplyCard.setEnabled(false);
                    btnApplyCard.setBackgroundResource(R.drawable.border_continue_gray);
                } else {
                    // Si se seleccionó una opción válida y todos los campos están llenos, activar el botón
                    btnApplyCard.setEnabled(true);
                    btnApplyCard.setBackgroundResource(R.drawable.border_confirm_location);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The listener registration order below matters. Watchers on one field run in the order
        // they were added, so formatters and error setters run before the shared textWatcher reads
        // the result.
        etCardNumber = view.findViewById(R.id.editTextCardNumber);
        etCardName = view.findViewById(R.id.editTextCardName);
        etExpireDate = view.findViewById(R.id.editTextNumeroVencimiento);
        etSafetyCode = view.findViewById(R.id.editTextsafetyCode);
        // Only shows or clears the length error. The shared textWatcher, added later, decides the
        // button state.
        etSafetyCode.addTextChangedListener(safetyCodeTextWatcher);
        etDni = view.findViewById(R.id.editTextDNI);


      backButton.setOnClickListener(v -> {

          navigateToLocalDetail();
      });

      btnApplyCard.setOnClickListener(v -> {
          checkAndShowInfo();
      });
        // Regroups the digits in blocks of four. It is added before the length check and the
        // shared textWatcher, so those see the formatted text.
        etCardNumber.addTextChangedListener(new TextWatcher() {
            private static final int GROUP_SIZE = 4;
            private static final String SPACE = " ";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Removed before setText so the rewrite does not re-enter this method. It is
                // re-added at the end.
                etCardNumber.removeTextChangedListener(this);

                // Eliminar espacios y caracteres no numéricos
                String originalString = s.toString().replaceAll("[^\\d]", "");

                StringBuilder formattedString = new StringBuilder();
                for (int i = 0; i < originalString.length(); i++) {
                    formattedString.append(originalString.charAt(i));
                    // No space after the last group: "12345678" becomes "1234 5678". Sixteen
                    // digits give 19 characters. Digit count is not capped here; 17 digits give 21
                    // characters and fail the checks.
                    if ((i + 1) % GROUP_SIZE == 0 && (i + 1) < originalString.length()) {
                        formattedString.append(SPACE);
                    }
                }

                // Establecer el texto formateado en el EditText
                etCardNumber.setText(formattedString.toString());
                // The cursor always jumps to the end, even after an edit in the middle.
                etCardNumber.setSelection(formattedString.length()); // Colocar el cursor al final del texto

                etCardNumber.addTextChangedListener(this);
            }
        });

        TextWatcher textWatcherCardNumber = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No es necesario implementar nada antes de cambiar el texto.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No es necesario implementar nada cuando cambia el texto.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 19 = 16 digits plus the 3 spaces inserted by the formatter above. This check
                // only holds on formatted text.
                if (editable.toString().trim().length() != 19) {
                    etCardNumber.setError("Debe contener 16 dígitos");
                } else {
                    etCardNumber.setError(null);
                }
            }
        };

        etCardNumber.addTextChangedListener(textWatcherCardNumber);

        TextWatcher textWatcherDni = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No es necesario implementar nada antes de cambiar el texto.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No es necesario implementar nada cuando cambia el texto.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checks length only. isValidDni also requires digits, so "12.345.67" shows no
                // error but still keeps the button disabled.
                if (editable.toString().trim().length() < 7) {
                    etDni.setError("Debe contener al menos 7 dígitos, sin guiones ni puntos");
                } else {
                    etDni.setError(null);
                }
            }
        };

        etDni.addTextChangedListener(textWatcherDni);

        etExpireDate.addTextChangedListener(new TextWatcher() {
            private static final int SLASH_POSITION = 2; // Ubicación de la barra inclinada
            private static final int MAX_LENGTH = 5; // Longitud máxima de "MM/AA"
            // Guards against the nested afterTextChanged that setText below triggers. The listener
            // stays registered, unlike the card-number formatter.
            private boolean isFormatting;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No necesitamos implementar nada aquí.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No necesitamos implementar nada aquí.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isFormatting) {
                    return;
                }

                isFormatting = true;

                String rawInput = editable.toString().replaceAll("\\D", ""); // Remover caracteres no numéricos

                StringBuilder formattedInput = new StringBuilder();
                for (int i = 0; i < rawInput.length(); i++) {
                    formattedInput.append(rawInput.charAt(i));
                    // The slash is added after the second digit only when more digits follow. "12"
                    // stays "12" and "123" becomes "12/3". Deleting just the slash from "12/3"
                    // re-inserts it.
                    if (i == SLASH_POSITION - 1 && i < rawInput.length() - 1) {
                        formattedInput.append("/");
                    }
                    // Stops at "MM/YY". Extra digits are dropped: "12345" becomes "12/34".
                    if (formattedInput.length() == MAX_LENGTH) {
                        break;
                    }
                }

                etExpireDate.setText(formattedInput);
                etExpireDate.setSelection(formattedInput.length()); // Establecer la posición del cursor al final

                isFormatting = false;

                // Runs after the guard is cleared, on the formatted value. Inputs shorter than
                // five characters leave any existing error untouched.
                validateExpirationDate(formattedInput.toString());
            }

            private void validateExpirationDate(String expirationDate) {
                if (expirationDate.length() == MAX_LENGTH) {
                    String[] parts = expirationDate.split("/");
                    if (parts.length == 2) {
                        String monthPart = parts[0];
                        String yearPart = parts[1];

                        // Both parts are digits only here, so parsing cannot fail. "00/30" parses
                        // to month 0 and gets the month error.
                        int month = Integer.parseInt(monthPart);
                        int year = Integer.parseInt(yearPart);

                        if (month >= 1 && month <= 12) {
                            Calendar calendar = Calendar.getInstance();
                            // Years are compared as two digits. A card expiring in the current
                            // month still passes; the previous month fails.
                            int currentYear = calendar.get(Calendar.YEAR) % 100;
                            int currentMonth = calendar.get(Calendar.MONTH) + 1;

                            if (year >= currentYear && (year != currentYear || month >= currentMonth)) {
                                // Fecha de vencimiento válida
                                etExpireDate.setError(null); // Limpiar el error
                            } else {
                                // Fecha de vencimiento expirada
                                etExpireDate.setError("La tarjeta ha expirado");
                            }
                        } else {
                            // Mes inválido
                            etExpireDate.setError("El mes debe estar entre 01 y 12");
                        }
                    }
                }
            }
        });

        // Added last to every field, so it sees errors already set by the expiry and safety-code
        // watchers. isValidExpirationDate depends on that.
        etCardNumber.addTextChangedListener(textWatcher); // Agrega el TextWatcher al EditText de número de tarjeta
        etCardName.addTextChangedListener(textWatcher); // Agrega el TextWatcher al EditText del nombre del titular de la tarjeta
        etDni.addTextChangedListener(textWatcher); // Agrega el TextWatcher al EditText del DNI
        etSafetyCode.addTextChangedListener(textWatcher); // Agrega el TextWatcher al EditText del código de seguridad
        etExpireDate.addTextChangedListener(textWatcher); // Agrega el TextWatcher al EditText de la fecha de expiración

// Obtén una referencia al Spinner desde la vista
        Spinner spinnerDocumento = view.findViewById(R.id.spinnerDocumento);

// Crea un adaptador para el Spinner y establece los elementos
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                requireContext(), R.array.document_types, android.R.layout.simple_spinner_item);

// Establece el diseño del adaptador
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// Establece el adaptador en el Spinner
        spinnerDocumento.setAdapter(adapter2);

    }

    /**
     * Counts every character, not just digits, and does not trim, unlike isValidSafetyCode.
     */
    private TextWatcher safetyCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // No es necesario implementar nada antes de cambiar el texto.
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // No es necesario implementar nada cuando cambia el texto.
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int length = editable.length();
            if (length < 3 || length > 4) {
                etSafetyCode.setError("Debe tener 3 o 4 dígitos");
            } else {
                etSafetyCode.setError(null); // Limpiar el mensaje de error si tiene la longitud adecuada
            }
        }
    };

    // Habilita el botón solo cuando todos los campos son válidos
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // No es necesario implementar nada antes de cambiar el texto.
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // No es necesario implementar nada cuando cambia el texto.
        }

        // Keeps the button disabled until the spinner's first selection sets selectedNameValue.
        @Override
        public void afterTextChanged(Editable editable) {
            if (allFieldsHaveContent()) {
                btnApplyCard.setEnabled(true);
                btnApplyCard.setBackgroundResource(R.drawable.border_confirm_location);
            } else {
                btnApplyCard.setEnabled(false);
                btnApplyCard.setBackgroundResource(R.drawable.border_continue_gray);
            }
        }
    };

    /**
     * Does nothing when the back stack is empty. After a pop it hides the bottom navigation.
     */
    private void navigateToLocalDetail() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();

            BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.GONE);

        }
    }

    /**
     * Checks only that four fields are non-empty; the expiry date is not checked here. The button
     * can only be clicked once the full validation in allFieldsHaveContent has passed.
     */
    private void checkAndShowInfo() {
        // Verificar si todos los campos están llenos
        if (!etCardNumber.getText().toString().isEmpty() &&
                !etCardName.getText().toString().isEmpty() &&
                !etDni.getText().toString().isEmpty() &&
                !etSafetyCode.getText().toString().isEmpty()) {

            // Todos los campos están llenos, mostrar la información
            double totalOrderPrice =  getArguments().getDouble("totalOrderPrice", 0.0);
            String name = getArguments().getString("name", "");
            String phone = getArguments().getString("phone", "");
            String description = getArguments().getString("description", "");

            String cardNumber = etCardNumber.getText().toString();
            String cardName = etCardName.getText().toString();
            String dni = etDni.getText().toString();
            String safetyCode = etSafetyCode.getText().toString();
            String expireDate = etExpireDate.getText().toString();
            cardHolderName = cardName;
            String cardDigits = cardNumber.replaceAll("\\D", "");
            tarjertaUltimos4 = cardDigits.length() >= 4 ? cardDigits.substring(cardDigits.length() - 4) : cardDigits;
            navigateToResume(totalOrderPrice, name, phone, description, tarjertaUltimos4, cardNumber, expireDate, cardName, safetyCode, dni);

        }
    }

    /**
     * Returns the id of the first method owning a type whose nameEs equals the given text exactly.
     * Returns -1 when the list is null or nothing matches.
     */
    private int getPaymentTypeIdFromName(String selectedName, List<LocalPaymentMethodDTO> paymentMethods) {
        if (paymentMethods == null) {
            return -1;
        }
        for (LocalPaymentMethodDTO method : paymentMethods) {
            List<TotemPaymentTypeDTO> totemPaymentTypes = method.getTotemPaymentTypes();
            if (totemPaymentTypes != null) {
                for (TotemPaymentTypeDTO totemPaymentType : totemPaymentTypes) {
                    if (totemPaymentType.getNameEs().equals(selectedName)) {
                        return method.getId();
                    }
                }
            }
        }
        return -1; // Valor predeterminado si no se encuentra coincidencia
    }




    /**
     * Short-circuits left to right. isItemSelected is reached only when the text fields before it
     * are valid.
     */
    private boolean allFieldsHaveContent() {
        // Verificar que todos los campos sean válidos y que se haya elegido una tarjeta
        return  isValidCardNumber() &&
                !etCardName.getText().toString().isEmpty() &&
                isValidDni() &&
                isValidExpirationDate() &&
                isItemSelected() &&
                isValidSafetyCode();
    }

    private boolean isValidSafetyCode() {
        String safetyCode = etSafetyCode.getText().toString().trim();
        // Trimmed length must be 3 or 4; content is not checked.
        return safetyCode.length() >= 3 && safetyCode.length() <= 4;
    }

    /**
     * Trusts the error state kept by the expiry watcher instead of parsing the date again.
     */
    private boolean isValidExpirationDate() {
        String expirationDate = etExpireDate.getText().toString().trim();
        // Verificar si la fecha de vencimiento está completa (MM/AA) y si no hay mensaje de error
        return expirationDate.length() == 5 && etExpireDate.getError() == null;
    }

    private boolean isItemSelected() {
        // Compares the name against the placeholder label added in initViews.
        return  selectedNameValue != null && !selectedNameValue.equals("Seleccionar");
    }

    private boolean isValidCardNumber() {
        String cardNumber = etCardNumber.getText().toString().trim();
        return cardNumber.length() == 19; // 16 dígitos más 3 espacios
    }

    private boolean isValidDni() {
        String dni = etDni.getText().toString().trim();
        // isDigitsOnly rejects dots and dashes. "1234567" passes and "12.345.6" fails.
        return dni.length() >= 7 && TextUtils.isDigitsOnly(dni); // Verificar si el DNI tiene al menos 7 dígitos y solo contiene números
    }



    /**
     * Replaces the container and records the step on the back stack, so back returns to this form.
     */
    private void navigateToResume(double totalOrderPrice, String name, String phone, String description, String tarjertaUltimos4, String cardNumber,
                                  String expireDate, String cardName,String safetyCode,String dni) {
        // Crear una instancia del fragmento ResumeFragment utilizando el factory method
        ResumeFragment resumeFragment = ResumeFragment.newInstance(totalOrderPrice, name, phone, description, tarjertaUltimos4, cardNumber, expireDate, cardName,safetyCode,dni);

        // Obtener el FragmentManager
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        // Iniciar una transacción de fragmentos
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Reemplazar el fragmento actual con el ResumeFragment
        transaction.replace(R.id.fragment_container, resumeFragment);

        // Agregar la transacción a la pila de retroceso (para poder retroceder al fragmento anterior)
        transaction.addToBackStack(null);

        // Confirmar la transacción
        transaction.commit();
    }



}
