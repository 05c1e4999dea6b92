package de.rallenia.androidutils.utils;

/**
 * Like AsyncTask: onPreExecute runs on the calling thread, then doInBackground on a new thread of
 * its own for every execute, so doInBackground may prepare a Looper.
 */
public abstract class SyncAsyncTask<Params, Progress, Result>
{
	protected void onPreExecute()
	{
	}

	@SuppressWarnings("unchecked")
	protected abstract Result doInBackground(Params... params);

	@SuppressWarnings("unchecked")
	public void execute(final Params... params)
	{
		// Runs before the thread starts, on the caller's thread, so its effects are visible to
		// doInBackground.
		onPreExecute();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The returned result is discarded; nothing is posted back to the calling thread.
				doInBackground(params);
			}
		}, getClass().getSimpleName()).start();
	}
}
