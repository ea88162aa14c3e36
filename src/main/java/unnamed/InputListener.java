package unnamed;

/**
 * Receives an InputField's repaint requests.
 */
interface InputListener {
    /**
     * AppCanvas answers with repaint, which only queues a paint.
     */
    void refresh();
}
