/*
 * Keeps the progress of the static FriendsRepositoryImpl.search with a saved RequestSignal and
 * string, and resumes by calling search with the repository, three nulls and itself.
 */
package app.data;

/** Suspend state of FriendsRepositoryImpl.search. */
public final class SearchContinuation extends o3.c_2 {
    public RequestSignal savedSignal;
    public String savedString;
    public final FriendsRepositoryImpl repository;
    public int label;
    public Object result;

    public SearchContinuation(FriendsRepositoryImpl friendsRepositoryImpl, o3.c_2 continuation) {
        super(continuation);
        this.repository = friendsRepositoryImpl;
    }

    /**
     * Declares throws Exception, so any checked exception from search propagates to the caller.
     */
    @Override
    public final Object invokeSuspend(Object obj) throws Exception {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FriendsRepositoryImpl.search(this.repository, null, null, null, this);
    }
}
