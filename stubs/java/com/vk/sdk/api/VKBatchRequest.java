/*
 * Stand-in for the VK SDK's VKBatchRequest (com.vk.sdk, not served here): runs its requests
 * together; the listener hears all replies once every request has completed, or the first error,
 * after which the batch's later answers are dropped.
 */
package com.vk.sdk.api;

import java.util.Arrays;

public class VKBatchRequest {
	public static abstract class VKBatchRequestListener {
		public void onComplete(VKResponse[] responses) {
		}

		public void onError(VKError error) {
		}
	}

	private final VKRequest[] _requests;

	public VKBatchRequest(VKRequest... requests) {
		_requests = requests;
	}

	public void executeWithListener(final VKBatchRequestListener listener) {
		final VKResponse[] responses = new VKResponse[_requests.length];
		final boolean[] failed = { false };
		for (int i = 0; i < _requests.length; i++) {
			final int index = i;
			_requests[i].executeWithListener(new VKRequest.VKRequestListener() {
				@Override
				public void onComplete(VKResponse response) {
					responses[index] = response;
					if (!failed[0] && !Arrays.asList(responses).contains(null)) {
						listener.onComplete(responses);
					}
				}

				@Override
				public void onError(VKError error) {
					if (!failed[0]) {
						failed[0] = true;
						listener.onError(error);
					}
				}
			});
		}
	}
}
