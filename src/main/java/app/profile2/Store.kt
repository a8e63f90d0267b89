package app.profile2

/** The stores' base class under the name its subclasses use. */
typealias Store<T> = ObservableValue<T>
