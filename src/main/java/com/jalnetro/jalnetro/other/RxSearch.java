/*
 * Wraps an EditText as an RxJava 1 Observable of its text. Each subscription adds its own
 * TextWatcher and emits the current text at once, even when empty. After that it emits the text
 * after each edit that leaves the field non-empty, so clearing the field emits nothing. The stream
 * never completes or errors.
 */
package com.jalnetro.jalnetro.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * Turns the text of a search field into a stream: the current text, then every change that leaves it non-empty.
 */
public class RxSearch {

    public static Observable<String> fromSearchView(final EditText searchView) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            subscriber.onNext(s.toString());
                        }
                    }
                };
                searchView.addTextChangedListener(watcher);
                // MainThreadSubscription runs onUnsubscribe on the main thread, posting it there
                // when unsubscribe is called from another thread, so the watcher is removed on the
                // view's thread.
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        searchView.removeTextChangedListener(watcher);
                    }
                });
                // Sent after the watcher is added, so no edit falls between this first value and
                // the watched ones.
                subscriber.onNext(searchView.getText().toString());
            }
        });
    }
}
